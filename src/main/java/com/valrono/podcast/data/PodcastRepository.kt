package com.valrono.podcast.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.valrono.podcast.api.FeedNotFoundException
import com.valrono.podcast.api.PodcastApiClient
import com.valrono.podcast.api.RssFeedParseResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** The podcast directory and the podcasts' feeds, with the followed podcasts of the database. */
class PodcastRepository(
    private val podcastDao: PodcastDao,
    private val settingsManager: SettingsManager
) {
    /** One episode of a podcast's feed. Episodes of followed podcasts are kept in the database. */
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

    // Podcasts met in searches and custom feeds, so that their details open while not followed.
    private val knownPodcasts = ConcurrentHashMap<String, Podcast>()

    /** Searches the directory; one emission, the podcasts found or the failure. */
    fun searchPodcasts(query: String): Flow<Result<List<Podcast>>> = flow {
        emit(runCatching {
            PodcastApiClient.searchPodcasts(settingsManager.directoryBaseUrl, query).results.map {
                remember(Podcast(it.id, it.title, it.author, it.description, it.imageUrl, it.feedUrl))
            }
        })
    }.flowOn(Dispatchers.IO)

    /** Fetches and parses a feed; 404 raises FeedNotFoundException, 410 FeedGoneException. */
    suspend fun fetchFeed(feedUrl: String): RssFeedParseResult =
        withContext(Dispatchers.IO) { PodcastApiClient.fetchFeed(feedUrl) }

    /** The podcast with its episodes, newest first: stored ones first when followed, then the feed's. */
    fun getPodcastDetails(podcastId: String): Flow<Result<PodcastDetails>> = flow {
        val stored = podcastDao.getPodcast(podcastId)
        val podcast = stored ?: knownPodcasts[podcastId] ?: return@flow emit(Result.failure(FeedNotFoundException()))
        val storedEpisodes = if (stored != null) podcastDao.getEpisodes(podcastId) else emptyList()
        if (storedEpisodes.isNotEmpty()) emit(Result.success(PodcastDetails(podcast, storedEpisodes)))
        emit(runCatching { PodcastDetails(podcast, refreshPodcastEpisodes(podcast)) })
    }.flowOn(Dispatchers.IO)

    /** Fetches [podcast]'s feed again; a followed podcast's episodes are stored, dropped ones deleted. */
    suspend fun refreshPodcastEpisodes(podcast: Podcast): List<Episode> = withContext(Dispatchers.IO) {
        val feedUrl = podcast.feedUrl?.takeIf { it.isNotBlank() } ?: throw FeedNotFoundException()
        val episodes = toEpisodes(podcast, fetchFeed(feedUrl))
        if (podcastDao.getPodcast(podcast.id) != null && episodes.isNotEmpty()) {
            podcastDao.insertEpisodes(episodes)
            val fresh = episodes.mapTo(HashSet()) { it.id }
            val stale = podcastDao.getEpisodes(podcast.id).map { it.id }.filter { it !in fresh }
            stale.chunked(500).forEach { podcastDao.deleteEpisodesById(it) }
        }
        episodes
    }

    /** Reads a custom feed by URL into a Podcast (not yet followed). */
    suspend fun fetchCustomFeed(url: String): Podcast = fetchCustomFeedDetails(url).podcast

    /** [fetchCustomFeed] with the feed's episodes; the podcast's id is "rss-" and a UUID of the URL. */
    suspend fun fetchCustomFeedDetails(url: String): PodcastDetails {
        val feed = fetchFeed(url)
        val id = "rss-" + UUID.nameUUIDFromBytes(url.toByteArray())
        val podcast = remember(Podcast(id, feed.title.ifBlank { url }, feed.author, feed.description, feed.imageUrl, url))
        return PodcastDetails(podcast, toEpisodes(podcast, feed))
    }

    fun getSubscribedPodcasts(): Flow<List<Podcast>> = podcastDao.getAllPodcasts()

    /** Follows [podcast]: stores it with the given episodes (none fetched here). */
    suspend fun subscribe(podcast: Podcast, episodes: List<Episode>) {
        podcastDao.insertPodcast(remember(podcast))
        if (episodes.isNotEmpty()) podcastDao.insertEpisodes(episodes)
    }

    /** Stops following a podcast: deletes it and its episodes; its details can still be opened. */
    suspend fun unsubscribe(podcastId: String) {
        podcastDao.getPodcast(podcastId)?.let(::remember)
        podcastDao.deleteEpisodes(podcastId)
        podcastDao.deletePodcast(podcastId)
    }

    private fun remember(podcast: Podcast) = podcast.also { knownPodcasts[it.id] = it }

    // The feed's episodes, newest first; ids are UUIDs of podcast id and audio URL (stable, no '/').
    private fun toEpisodes(podcast: Podcast, feed: RssFeedParseResult): List<Episode> = feed.episodes.map {
        Episode(
            UUID.nameUUIDFromBytes((podcast.id + it.audioUrl).toByteArray()).toString(), podcast.id, it.title,
            it.description, it.audioUrl, PodcastApiClient.parsePubDate(it.pubDate),
            PodcastApiClient.parseDuration(it.duration), podcast.title.ifBlank { feed.title }, podcast.imageUrl ?: feed.imageUrl
        )
    }.distinctBy { it.id }.sortedByDescending { it.publishDateMillis }
}
