/*
 * Room access to download rows keyed by episode id. upsert replaces the whole row, which is how
 * status and byte counts change, and getAll emits the full list on every table change.
 */
package com.valrono.podcast.data.download

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** Download rows, one per episode. */
@Dao
interface DownloadDao {
    @Query("SELECT * FROM downloads")
    fun getAll(): Flow<List<Download>>

    @Query("SELECT * FROM downloads WHERE episodeId = :episodeId")
    suspend fun get(episodeId: String): Download?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(download: Download)

    @Query("DELETE FROM downloads WHERE episodeId = :episodeId")
    suspend fun delete(episodeId: String)
}
