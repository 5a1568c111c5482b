package com.valrono.podcast.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** Followed podcasts and the episodes kept for them. */
@Dao
interface PodcastDao {
    /** Followed podcasts in title order. */
    @Query("SELECT * FROM podcasts ORDER BY title COLLATE NOCASE")
    fun getAllPodcasts(): Flow<List<Podcast>>

    @Query("SELECT * FROM podcasts WHERE id = :id")
    suspend fun getPodcast(id: String): Podcast?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPodcast(podcast: Podcast)

    @Query("DELETE FROM podcasts WHERE id = :id")
    suspend fun deletePodcast(id: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEpisodes(episodes: List<PodcastRepository.Episode>)

    /** One podcast's episodes, newest first. */
    @Query("SELECT * FROM episodes WHERE podcastId = :podcastId ORDER BY publishDateMillis DESC")
    suspend fun getEpisodes(podcastId: String): List<PodcastRepository.Episode>

    /** Episodes of every followed podcast, newest first. */
    @Query("SELECT * FROM episodes WHERE podcastId IN (SELECT id FROM podcasts) ORDER BY publishDateMillis DESC LIMIT :limit")
    fun getLatestEpisodes(limit: Int): Flow<List<PodcastRepository.Episode>>

    @Query("DELETE FROM episodes WHERE podcastId = :podcastId")
    suspend fun deleteEpisodes(podcastId: String)

    /** Deletes episodes by id (at most 500 ids a call, under SQLite's variable limit). */
    @Query("DELETE FROM episodes WHERE id IN (:ids)")
    suspend fun deleteEpisodesById(ids: List<String>)
}
