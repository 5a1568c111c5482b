package com.valrono.podcast.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.valrono.podcast.api.RssFeedParseResult
import kotlinx.coroutines.flow.Flow

/**
 * The podcast directory and the podcasts' feeds, with the followed podcasts of the database.
 */
class PodcastRepository(
    private val podcastDao: PodcastDao,
    private val settingsManager: SettingsManager
) {
    /**
     * One episode of a podcast's feed. Episodes of followed podcasts are kept in the database.
     */
    @Entity(tableName = "episodes")
    data class Episode(
        @PrimaryKey val id: String,
        val podcastId: String,
        val title: String,
        val description: String = "",
        val audioUrl: String,
        val publishDateMillis: Long = 0L,
        val durationMs: Long = 0L,
        val podcastTitle: String = "",
        val imageUrl: String? = null
    )

    /** Searches the directory; one emission, the podcasts found or the failure. */
    fun searchPodcasts(query: String): Flow<Result<List<Podcast>>> = TODO()

    /** Fetches and parses a feed; 404 raises FeedNotFoundException, 410 FeedGoneException. */
    suspend fun fetchFeed(feedUrl: String): RssFeedParseResult = TODO()

    /** The podcast with its episodes, newest first: stored ones first when followed, then the feed's. */
    fun getPodcastDetails(podcastId: String): Flow<Result<PodcastDetails>> = TODO()

    /** Fetches the feed of [podcast] again; for a followed podcast the episodes are stored. */
    suspend fun refreshPodcastEpisodes(podcast: Podcast): List<Episode> = TODO()

    /** Reads a custom feed by URL into a Podcast (not yet followed). */
    suspend fun fetchCustomFeed(url: String): Podcast = TODO()

    fun getSubscribedPodcasts(): Flow<List<Podcast>> = podcastDao.getAllPodcasts()

    suspend fun subscribe(podcast: Podcast, episodes: List<Episode>): Unit = TODO()

    suspend fun unsubscribe(podcastId: String): Unit = TODO()
}
