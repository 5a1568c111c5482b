package com.valrono.podcast.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.valrono.podcast.api.FeedNotFoundException
import com.valrono.podcast.api.PodcastApiClient
import com.valrono.podcast.api.RssFeedParseResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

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

    /** Podcasts met in searches and custom feeds, by id, so that their details can be opened. */
    private val knownPodcasts = ConcurrentHashMap<String, Podcast>()

    /** Searches the directory; one emission, the podcasts found or the failure. */
    fun searchPodcasts(query: String): Flow<Result<List<Podcast>>> = flow {
        emit(resultOf {
            PodcastApiClient.searchPodcasts(settingsManager.directoryBaseUrl, query).results.map { result ->
                Podcast(
                    id = result.id,
                    title = result.title,
                    author = result.author,
                    description = result.description,
                    imageUrl = result.imageUrl,
                    feedUrl = result.feedUrl
                ).also { rememberPodcast(it) }
            }
        })
    }.flowOn(Dispatchers.IO)

    /** Fetches and parses a feed; 404 raises FeedNotFoundException, 410 FeedGoneException. */
    suspend fun fetchFeed(feedUrl: String): RssFeedParseResult =
        withContext(Dispatchers.IO) { PodcastApiClient.fetchFeed(feedUrl) }

    /** The podcast with its episodes, newest first: stored ones first when followed, then the feed's. */
    fun getPodcastDetails(podcastId: String): Flow<Result<PodcastDetails>> = flow {
        val stored = podcastDao.getPodcast(podcastId)
        val podcast = stored ?: knownPodcasts[podcastId]
        if (podcast == null) {
            emit(Result.failure(FeedNotFoundException()))
            return@flow
        }
        if (stored != null) {
            val storedEpisodes = podcastDao.getEpisodes(podcastId)
            if (storedEpisodes.isNotEmpty()) emit(Result.success(PodcastDetails(podcast, storedEpisodes)))
        }
        emit(resultOf { PodcastDetails(podcast, refreshPodcastEpisodes(podcast)) })
    }.flowOn(Dispatchers.IO)

    /**
     * Fetches the feed of [podcast] again; for a followed podcast the episodes are stored, and
     * stored ones that the feed no longer lists (or lists under another audio URL) are dropped.
     */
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

    /**
     * Reads a custom feed by URL into a Podcast (not yet followed) with its episodes, newest
     * first, so that following it needs no second fetch. Its id is "rss-" and a UUID of the URL.
     */
    suspend fun fetchCustomFeedDetails(url: String): PodcastDetails {
        val feed = fetchFeed(url)
        val podcast = Podcast(
            id = "rss-" + UUID.nameUUIDFromBytes(url.toByteArray()),
            title = feed.title.ifBlank { url },
            author = feed.author,
            description = feed.description,
            imageUrl = feed.imageUrl,
            feedUrl = url
        )
        rememberPodcast(podcast)
        return PodcastDetails(podcast, toEpisodes(podcast, feed))
    }

    fun getSubscribedPodcasts(): Flow<List<Podcast>> = podcastDao.getAllPodcasts()

    /** Follows [podcast]: stores it with the given episodes (none fetched here). */
    suspend fun subscribe(podcast: Podcast, episodes: List<Episode>): Unit = withContext(Dispatchers.IO) {
        rememberPodcast(podcast)
        podcastDao.insertPodcast(podcast)
        if (episodes.isNotEmpty()) podcastDao.insertEpisodes(episodes)
    }

    /** Stops following a podcast: deletes it and its episodes; its details can still be opened. */
    suspend fun unsubscribe(podcastId: String): Unit = withContext(Dispatchers.IO) {
        podcastDao.getPodcast(podcastId)?.let { rememberPodcast(it) }
        podcastDao.deleteEpisodes(podcastId)
        podcastDao.deletePodcast(podcastId)
    }

    /** The stored episodes of a followed podcast, newest first; empty when none are stored. */
    suspend fun getStoredEpisodes(podcastId: String): List<Episode> =
        withContext(Dispatchers.IO) { podcastDao.getEpisodes(podcastId) }

    /** Makes [podcast] known so that getPodcastDetails finds it while it isn't followed. */
    fun rememberPodcast(podcast: Podcast) {
        knownPodcasts[podcast.id] = podcast
    }

    /**
     * The feed's episodes as Episodes of [podcast], newest first. An episode's id is a UUID of the
     * podcast id and its audio URL: the same on every fetch, and free of '/'.
     */
    private fun toEpisodes(podcast: Podcast, feed: RssFeedParseResult): List<Episode> =
        feed.episodes
            .filter { it.audioUrl.isNotBlank() }
            .map { item ->
                Episode(
                    id = UUID.nameUUIDFromBytes((podcast.id + item.audioUrl).toByteArray()).toString(),
                    podcastId = podcast.id,
                    title = item.title,
                    description = item.description,
                    audioUrl = item.audioUrl,
                    publishDateMillis = PodcastApiClient.parsePubDate(item.pubDate),
                    durationMs = PodcastApiClient.parseDuration(item.duration),
                    podcastTitle = podcast.title.ifBlank { feed.title },
                    imageUrl = podcast.imageUrl ?: feed.imageUrl
                )
            }
            .distinctBy { it.id }
            .sortedByDescending { it.publishDateMillis }

    /** Like runCatching, but lets cancellation through. */
    private inline fun <T> resultOf(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
}
