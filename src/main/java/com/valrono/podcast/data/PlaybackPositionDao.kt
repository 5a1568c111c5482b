/*
 * Reads and writes saved playback positions keyed by episode id. upsert replaces any earlier row
 * for the same episode, and getAll emits the list again whenever the table changes.
 */
package com.valrono.podcast.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** Saved playback positions, one per episode. */
@Dao
interface PlaybackPositionDao {
    @Query("SELECT * FROM playback_positions")
    fun getAll(): Flow<List<PlaybackPosition>>

    @Query("SELECT * FROM playback_positions WHERE episodeId = :episodeId")
    suspend fun get(episodeId: String): PlaybackPosition?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(position: PlaybackPosition)
}
