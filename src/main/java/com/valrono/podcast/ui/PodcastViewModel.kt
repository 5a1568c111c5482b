/*
 * Holds the app's screen state as read-only State values backed by MutableState, and runs the
 * actions behind them: search, following, detail pages, feed refresh with optional auto-download,
 * playback on one shared MediaPlayer, a sleep timer, downloads and settings. Database flows
 * started in init keep podcasts, downloads, saved positions and latest episodes current. Playback
 * runs from startEpisode through prepareAsync to onPrepared, which seeks to a pending or saved
 * position and starts the ticker. The ticker, pauses, seeks and completion write the position to
 * the DAO and save a now-playing snapshot, which restoreNowPlaying reads on the next start. Each
 * play call sets contextType and podcastList, which decide the list autoplay follows.
 */
package com.valrono.podcast.ui

import android.app.Application
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valrono.podcast.FeedEvent
import com.valrono.podcast.PlaybackError
import com.valrono.podcast.data.DownloadLocation
import com.valrono.podcast.data.NowPlayingStorage
import com.valrono.podcast.data.PlaybackPosition
import com.valrono.podcast.data.PlaybackPositionDao
import com.valrono.podcast.data.Podcast
import com.valrono.podcast.data.PodcastDao
import com.valrono.podcast.data.PodcastDetails
import com.valrono.podcast.data.PodcastRepository
import com.valrono.podcast.data.PodcastRepository.Episode
import com.valrono.podcast.data.PodcastSnapshot
import com.valrono.podcast.data.SettingsManager
import com.valrono.podcast.data.download.Download
import com.valrono.podcast.data.download.DownloadDao
import com.valrono.podcast.data.download.DownloadStatus.COMPLETED
import com.valrono.podcast.data.download.EpisodeDownloader
import com.valrono.podcast.fetchPodcastIfNeeded
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The app's state and actions: search, following, details, latest episodes, playback, sleep
 * timer, downloads and settings. Screens read the State values as `viewModel.x.value`.
 */
class PodcastViewModel(
    application: Application,
    private val podcastDao: PodcastDao,
    private val playbackPositionDao: PlaybackPositionDao,
    downloadDao: DownloadDao,
    private val settingsManager: SettingsManager
) : AndroidViewModel(application) {
    internal val repository = PodcastRepository(podcastDao, settingsManager)
    internal val nowPlayingStorage = NowPlayingStorage(application)
    /**
     * The downloader is given viewModelScope, which is cancelled when this view model is cleared.
     */
    private val downloader = EpisodeDownloader(application, downloadDao, settingsManager, viewModelScope)

    internal val _searchResults = mutableStateOf<List<Podcast>>(emptyList())
    val searchResults: State<List<Podcast>> = _searchResults
    internal val _isLoading = mutableStateOf(false)
    val isLoading: State<Boolean> = _isLoading
    internal val _errorMessage = mutableStateOf<String?>(null)
    val errorMessage: State<String?> = _errorMessage
    /**
     * This is exposed as read-only State. The class writes it through the private set extension,
     * which casts it back to MutableState.
     */
    val searchQuery: State<String> = mutableStateOf("")
    val isSearchMode: State<Boolean> = mutableStateOf(false)

    // subscriptions shows a follow or unfollow at once; podcasts is the database's list.
    val subscriptions: State<List<Podcast>> = mutableStateOf(emptyList())
    val podcasts: State<List<Podcast>> = mutableStateOf(emptyList())
    val feedEvents: State<List<FeedEvent>> = mutableStateOf(emptyList())
    val subscriptionMessage: State<String?> = mutableStateOf(null)
    val isAddingRSSFeed: State<Boolean> = mutableStateOf(false)

    internal val _currentPodcastDetails = mutableStateOf<PodcastDetails?>(null)
    val currentPodcastDetails: State<PodcastDetails?> = _currentPodcastDetails
    /** Set when a detail page can't be loaded: first is the message shown, second the podcast id. */
    val detailError: State<Pair<String, String>?> = mutableStateOf(null)
    val episodesLoading: State<Boolean> = mutableStateOf(false)

    val latestEpisodes: State<List<Episode>> = mutableStateOf(emptyList())
    val isFetchingLatestEpisodes: State<Boolean> = mutableStateOf(false)
    val isRefreshing: State<Boolean> = mutableStateOf(false)

    internal val _currentArtworkUri = mutableStateOf<Uri?>(null)
    val currentArtworkUri: State<Uri?> = _currentArtworkUri
    val currentEpisode: State<Episode?> = mutableStateOf(null)
    val isPlaying: State<Boolean> = mutableStateOf(false)
    val isBuffering: State<Boolean> = mutableStateOf(false)
    val currentPosition: State<Long> = mutableStateOf(0L)
    val duration: State<Long> = mutableStateOf(0L)
    val showFullPlayer: State<Boolean> = mutableStateOf(false)
    /**
     * Keyed by episode id, so startEpisode and onPrepared can look up a saved position directly.
     */
    val playbackPositions: State<Map<String, PlaybackPosition>> = mutableStateOf(emptyMap())
    val playbackError: State<PlaybackError?> = mutableStateOf(null)

    val isSleepTimerActive: State<Boolean> = mutableStateOf(false)
    val sleepTimerRemainingSeconds: State<Int> = mutableStateOf(0)

    val downloads: State<List<Download>> = mutableStateOf(emptyList())
    val episodeToDelete: State<Episode?> = mutableStateOf(null)

    /**
     * Each setting state starts from the stored value. Each setter below writes both the store and
     * the state.
     */
    val isPictureInPictureEnabled: State<Boolean> = mutableStateOf(settingsManager.isPictureInPictureEnabled)
    val isAutoDownloadEnabled: State<Boolean> = mutableStateOf(settingsManager.isAutoDownloadEnabled)
    val isWiFiOnlyDownloadsEnabled: State<Boolean> = mutableStateOf(settingsManager.isWiFiOnlyDownloadsEnabled)
    val skipSeconds: State<Int> = mutableStateOf(settingsManager.skipSeconds)
    val isKeepScreenOnEnabled: State<Boolean> = mutableStateOf(settingsManager.isKeepScreenOnEnabled)
    val removeHorizontalDividers: State<Boolean> = mutableStateOf(settingsManager.removeHorizontalDividers)
    val sleepTimerEnabled: State<Boolean> = mutableStateOf(settingsManager.sleepTimerEnabled)
    val sleepTimerMinutes: State<Int> = mutableStateOf(settingsManager.sleepTimerMinutes)
    val downloadLocation: State<DownloadLocation> = mutableStateOf(settingsManager.downloadLocation)
    /**
     * Checked once, at construction; this class never re-reads it.
     */
    val isExternalStorageAvailable: State<Boolean> = mutableStateOf(downloader.isExternalStorageAvailable())
    val playbackSpeed: State<Float> = mutableStateOf(settingsManager.playbackSpeed)
    val isAutoPlayNextEpisodeEnabled: State<Boolean> = mutableStateOf(settingsManager.isAutoPlayNextEpisodeEnabled)

    /**
     * A single MediaPlayer is created lazily, reused for every episode through reset, and released
     * in onCleared.
     */
    private var player: MediaPlayer? = null
    /**
     * True from onPrepared until the next startEpisode, error or file delete. Play, pause and seek
     * go to the player only while this is true; otherwise a seek is held in pendingSeekMs.
     */
    private var isPrepared = false
    // Until a seek completes the player still reports the old position.
    private var isSeeking = false
    /**
     * Set for each episode from whether a completed download exists. onPlayerError and
     * deleteEpisode treat playback from a file differently from streaming.
     */
    private var playingFromFile = false
    /**
     * Decides which list nextAfter walks, and is saved in the snapshot.
     */
    private var contextType = CONTEXT_PODCAST
    // The detail page's episodes when playback started there.
    private var podcastList: List<Episode> = emptyList()
    // Where to start once prepared (restored, or seeked while stopped).
    private var pendingSeekMs: Long? = null
    /**
     * The ticker, the sleep timer and search each keep at most one running job, and cancel the old
     * job before starting a new one.
     */
    private var tickerJob: Job? = null
    private var sleepTimerJob: Job? = null
    private var searchJob: Job? = null

    init {
        downloader.pauseInterrupted() // downloads an earlier run left unfinished
        viewModelScope.launch {
            podcastDao.getAllPodcasts().collect {
                // Each emission re-sorts the list and overwrites subscriptions, so a local follow
                // or unfollow lasts only until the database reports.
                podcasts.set(it.sortedWith(SubscribeToPodcastTitleComparator()))
                subscriptions.set(podcasts.value)
            }
        }
        viewModelScope.launch { downloadDao.getAll().collect { downloads.set(it) } }
        // Rows are re-keyed by episodeId; if two rows share an id, the last one wins.
        viewModelScope.launch { playbackPositionDao.getAll().collect { playbackPositions.set(it.associateBy { p -> p.episodeId }) } }
        // This list is also what nextAfter walks in the latest context, and what playNext falls
        // back to.
        viewModelScope.launch { podcastDao.getLatestEpisodes(100).collect { latestEpisodes.set(it) } }
        // Restoring runs alongside the flows above, so it checks for an episode started meanwhile
        // before applying the snapshot.
        viewModelScope.launch { restoreNowPlaying() }
        viewModelScope.launch {
            isFetchingLatestEpisodes.set(true)
            // The first refresh uses the first database emission, because subscriptions may still
            // be empty at this point.
            refreshAll(podcastDao.getAllPodcasts().first())
        }
    }

    /** Restores, paused, what played when the app last ran. */
    private suspend fun restoreNowPlaying() {
        val snapshot = loadNowPlayingSnapshot() ?: return
        if (currentEpisode.value != null) return // the user started something meanwhile
        currentEpisode.set(snapshot.episode)
        contextType = snapshot.contextType
        currentPosition.set(snapshot.positionMs)
        // Both the shown position and pendingSeekMs take the snapshot value, so the first play
        // starts there instead of at the stored row's position.
        pendingSeekMs = snapshot.positionMs
        // The feed's duration stands until the player prepares and reports its own.
        duration.set(snapshot.episode.durationMs)
        playbackSpeed.set(snapshot.playbackSpeed)
        _currentArtworkUri.value = snapshot.artworkUrl?.let(Uri::parse)
        restorePodcastDetails(snapshot.episode)
        // Autoplay in the podcast context walks the detail page's episodes. If no details were
        // restored, this list is empty and nothing follows.
        podcastList = _currentPodcastDetails.value?.episodes.orEmpty()
    }

    // Each State here is a MutableState that only this class writes.
    @Suppress("UNCHECKED_CAST")
    private fun <T> State<T>.set(value: T) {
        (this as MutableState<T>).value = value
    }

    // --- Search

    fun searchPodcasts(query: String) {
        searchQuery.set(query)
        isSearchMode.set(true)
        // isLoading is raised here, and this method never clears it, so clearing it falls to the
        // collector.
        _isLoading.value = true
        searchJob?.cancel() // only the latest query's results count
        searchJob = viewModelScope.launch {
            repository.searchPodcasts(query).collect(UpdateSearchQueryCollector(this@PodcastViewModel))
        }
    }

    fun performSearch(query: String) = searchPodcasts(query)

    fun clearSearchResults() {
        _searchResults.value = emptyList()
    }

    fun exitSearchMode() {
        isSearchMode.set(false)
        searchQuery.set("")
        clearSearchResults()
    }

    // --- Following

    fun subscribeToPodcast(podcast: Podcast) {
        // The podcast shows as followed at once; fetching and storing its episodes happens
        // afterwards.
        addLocally(podcast, SubscribeToPodcastTitleComparator())
        viewModelScope.launch {
            // If the episode fetch fails, the podcast is still followed, with an empty episode
            // list.
            repository.subscribe(podcast, runCatching { repository.refreshPodcastEpisodes(podcast) }.getOrDefault(emptyList()))
        }
    }

    /** Unfollows; raises a [FeedEvent.Undoable] and a [subscriptionMessage]. */
    fun unsubscribeFromPodcast(podcastId: String) {
        // Searches the local list, the database list and then the open detail page for the podcast
        // the undo event needs. If none matches, the unfollow still happens but no event or
        // message is raised.
        val podcast = (subscriptions.value + podcasts.value).find { it.id == podcastId }
            ?: _currentPodcastDetails.value?.podcast?.takeIf { it.id == podcastId }
        subscriptions.set(subscriptions.value.filterNot { it.id == podcastId })
        viewModelScope.launch {
            // Episodes are read before the unsubscribe, so the undo event can hand them back to
            // subscribe.
            val episodes = podcastDao.getEpisodes(podcastId)
            repository.unsubscribe(podcastId)
            if (podcast == null) return@launch
            // A new list each time, so the shell sees the same podcast unfollowed again.
            feedEvents.set(feedEvents.value + FeedEvent.Undoable(podcast, episodes))
            subscriptionMessage.set("Unfollowed ${podcast.title}")
        }
    }

    fun toggleSubscription(podcast: Podcast?) {
        podcast ?: return
        // Decided from subscriptions, so a local follow or unfollow that is still pending already
        // counts.
        if (isSubscribed(podcast.id)) unsubscribeFromPodcast(podcast.id) else subscribeToPodcast(podcast)
    }

    fun isSubscribed(podcastId: String): Boolean = subscriptions.value.any { it.id == podcastId }

    fun isPodcastSubscribed(podcast: Podcast?): Boolean = podcast != null && isSubscribed(podcast.id)

    /**
     * The message is cleared first and the podcast reappears locally before the stored subscribe.
     * runCatching keeps a failed subscribe inside the coroutine.
     */
    fun undoUnsubscribe(event: FeedEvent.Undoable) {
        subscriptionMessage.set(null)
        addLocally(event.podcast, SubscribeToPodcastTitleComparator())
        viewModelScope.launch { runCatching { repository.subscribe(event.podcast, event.episodes) }.let(IgnoreSubscribeResult) }
    }

    /** Follows the feed at [url]; [onResult] gets Success, AlreadySubscribed or Error. */
    fun subscribeToRSSUrl(url: String, onResult: (FeedEvent) -> Unit) {
        // Trimmed so that surrounding whitespace doesn't affect the fetch or the feedUrl match
        // below.
        val trimmed = url.trim()
        isAddingRSSFeed.set(true)
        viewModelScope.launch {
            val event = try {
                val (podcast, episodes) = repository.fetchCustomFeedDetails(trimmed)
                // Either an id match or a feed-URL match counts, and the title reported is the one
                // already followed.
                val followed = subscriptions.value.find { it.id == podcast.id || it.feedUrl == trimmed }
                if (followed != null) {
                    FeedEvent.AlreadySubscribed(followed.title)
                } else {
                    // The feed is stored before it appears locally, the reverse of
                    // subscribeToPodcast.
                    repository.subscribe(podcast, episodes)
                    addLocally(podcast, SubscribeToRssUrlTitleComparator())
                    FeedEvent.Success(podcast.title)
                }
            } catch (e: Exception) {
                // Any exception, including one from subscribe, becomes an Error event. A null
                // message falls back to the exception's class name.
                FeedEvent.Error("Could not add feed: ${e.message ?: e.javaClass.simpleName}")
            }
            isAddingRSSFeed.set(false)
            onResult(event)
        }
    }

    /**
     * Drops any entry with the same id before adding and re-sorting, so a repeated follow never
     * duplicates.
     */
    private fun addLocally(podcast: Podcast, order: Comparator<Podcast>) =
        subscriptions.set((subscriptions.value.filterNot { it.id == podcast.id } + podcast).sortedWith(order))

    // --- Details

    fun getPodcastDetails(podcastId: String) {
        viewModelScope.launch { fetchPodcastIfNeeded(this@PodcastViewModel, podcastId) }
    }

    suspend fun fetchPodcastDetails(podcastId: String) {
        detailError.set(null)
        episodesLoading.set(true)
        // Another podcast's details must not show while this one loads.
        if (_currentPodcastDetails.value?.podcast?.id != podcastId) _currentPodcastDetails.value = null
        try {
            // Every result the repository emits for the id is collected, and each success replaces
            // the page, so a later emission can update an earlier one.
            repository.getPodcastDetails(podcastId).collect { result ->
                result.onSuccess { _currentPodcastDetails.value = it }.onFailure {
                    // Only when nothing (e.g. stored episodes) was loaded for the page.
                    if (_currentPodcastDetails.value?.podcast?.id != podcastId) {
                        detailError.set((it.message ?: "Could not load podcast") to podcastId)
                    }
                }
            }
        } finally {
            // Loading ends even if the collection throws or is cancelled.
            episodesLoading.set(false)
        }
    }

    fun clearPodcastDetails() {
        _currentPodcastDetails.value = null
        detailError.set(null)
    }

    /** Fetches [podcast]'s feed again; auto-downloads new episodes if set (and on Wi-Fi if set). */
    suspend fun refreshPodcastEpisodes(podcast: Podcast): List<Episode> {
        // Ids stored before the fetch tell new episodes apart from known ones.
        val before = podcastDao.getEpisodes(podcast.id).map { it.id }.toSet()
        val episodes = repository.refreshPodcastEpisodes(podcast)
        // An empty "before" is a first fetch: don't download a whole back catalogue.
        if (before.isNotEmpty() && isAutoDownloadEnabled.value && (!isWiFiOnlyDownloadsEnabled.value || isOnWifi())) {
            // Episodes with a download row in any status are skipped as well.
            val known = downloads.value.map { it.episodeId }.toSet()
            // For example, with before {a,b}, fetched {a,b,c,d} and d already in downloads, only c
            // is downloaded.
            episodes.filter { it.id !in before && it.id !in known }.forEach(downloader::download)
        }
        return episodes
    }

    fun refreshPodcastEpisodes(podcastId: String) {
        // Only the podcast open in the details is refreshed; any other id does nothing.
        val podcast = _currentPodcastDetails.value?.podcast?.takeIf { it.id == podcastId } ?: return
        viewModelScope.launch {
            episodesLoading.set(true)
            runCatching { refreshPodcastEpisodes(podcast) }
                // A followed podcast shows all its stored episodes (the feed's are among them).
                .onSuccess { _currentPodcastDetails.value = PodcastDetails(podcast, podcastDao.getEpisodes(podcastId).ifEmpty { it }) }
                .onFailure { _errorMessage.value = "Refresh failed: ${it.message}" }
            // This runs after either outcome, because runCatching doesn't rethrow.
            episodesLoading.set(false)
        }
    }

    private fun isOnWifi(): Boolean {
        // No ConnectivityManager, no active network or no capabilities all count as not on Wi-Fi.
        val cm = getApplication<Application>().getSystemService(ConnectivityManager::class.java) ?: return false
        return cm.getNetworkCapabilities(cm.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }

    // --- Latest and refresh

    /** Refreshes every followed podcast; [onResult] gets the message to show. */
    fun onRefresh(onResult: (String) -> Unit) {
        // The followed list is taken at call time, so podcasts followed during the refresh are not
        // included.
        isRefreshing.set(true)
        val followed = subscriptions.value
        viewModelScope.launch {
            val result = refreshAll(followed)
            isRefreshing.set(false)
            // The success message counts the podcasts asked for.
            onResult(result.fold({ "Refreshed ${followed.size} podcasts" }, { "Refresh failed: ${it.message}" }))
        }
    }

    private suspend fun refreshAll(followed: List<Podcast>): Result<List<List<Episode>>> {
        isFetchingLatestEpisodes.set(true)
        // runCatching turns a thrown failure into a failed Result, so isFetchingLatestEpisodes is
        // still cleared on the next line.
        val result = runCatching { coroutineScope { fetchSubscribedPodcastEpisodes(followed, this@PodcastViewModel) } }
        isFetchingLatestEpisodes.set(false)
        return result
    }

    // --- Playback: each play* plays within a list (details, latest, downloads) that autoplay follows.

    fun playEpisode(episode: Episode) = play(episode, CONTEXT_PODCAST, _currentPodcastDetails.value?.episodes.orEmpty())

    fun playEpisodeFromPodcast(episode: Episode) = playEpisode(episode)

    fun playEpisodeFromLatest(episode: Episode) = play(episode, CONTEXT_LATEST)

    fun startPlaybackFromLatest(episode: Episode) = play(episode, CONTEXT_LATEST)

    fun playEpisodeFromDownloads(episode: Episode) = play(episode, CONTEXT_DOWNLOADS)

    /** Plays the next of the current list; with nothing current, the newest episode. */
    fun playNext() {
        val current = currentEpisode.value
        // With nothing current, the newest of latestEpisodes plays in the latest context.
        // Otherwise the contextType list is stepped, and at its end nothing happens.
        if (current == null) latestEpisodes.value.firstOrNull()?.let(::playEpisodeFromLatest)
        else nextAfter(current)?.let { startEpisode(it) }
    }

    /** Pauses or resumes; a restored or failed episode starts again where it stood. */
    fun togglePlayPause() {
        val mp = player
        val episode = currentEpisode.value
        when {
            // Once prepared, a tap only pauses or resumes the same player.
            mp != null && isPrepared -> if (isPlaying.value) pause() else resume(mp)
            // While preparing, taps are ignored, so no second prepare is started.
            isBuffering.value -> Unit
            episode != null -> {
                // Otherwise the episode loads again from the shown position, without opening the
                // full player.
                pendingSeekMs = currentPosition.value
                startEpisode(episode, openPlayer = false)
            }
        }
    }

    /**
     * For example, at 50 s with skipSeconds 15, this seeks to 65000 ms; seekTo clamps at either
     * end.
     */
    fun seekForward() = seekTo(currentPosition.value + skipSeconds.value * 1000L)

    fun seekBackward() = seekTo(currentPosition.value - skipSeconds.value * 1000L)

    fun seekTo(positionMs: Long) {
        // With the duration unknown (0), only the lower bound applies. For example, -5000 becomes
        // 0, and with duration 60000, a target of 70000 becomes 60000.
        val target = positionMs.coerceIn(0L, duration.value.takeIf { it > 0 } ?: Long.MAX_VALUE)
        currentPosition.set(target)
        val mp = player
        if (mp != null && isPrepared) {
            // isSeeking stops the ticker, pause and resume from overwriting the target with the
            // player's old position until the seek completes.
            isSeeking = true
            mp.seekTo(target.toInt())
        } else {
            // Not prepared yet, so onPrepared applies the target.
            pendingSeekMs = target
        }
        // Saved even while stopped, so a seek on a restored episode is kept.
        savePosition()
    }

    fun minimizePlayer() = showFullPlayer.set(false)

    fun clearPlaybackError() = playbackError.set(null)

    fun setPlaybackSpeed(speed: Float) {
        // The stored setting and the state change first. The player gets the new speed only while
        // playing.
        playbackSpeed.save(speed) { settingsManager.playbackSpeed = it }
        // On a paused player a speed would start it, so resume() applies it instead.
        if (isPrepared && isPlaying.value) player?.let(::applySpeed)
        saveSnapshot()
    }

    fun cyclePlaybackSpeed() {
        val speeds = SettingsManager.PLAYBACK_SPEEDS
        // A speed not in the list gives index -1, so the cycle restarts at the first speed; the
        // last speed also wraps to the first.
        setPlaybackSpeed(speeds[(speeds.indexOf(playbackSpeed.value) + 1) % speeds.size])
    }

    /**
     * Defaulting list to podcastList leaves the detail list as it was for latest and downloads
     * plays, where nextAfter doesn't read it.
     */
    private fun play(episode: Episode, context: String, list: List<Episode> = podcastList) {
        // Context and list are set even when the same episode is only reopened, so autoplay
        // follows the list it was last chosen from.
        contextType = context
        podcastList = list
        if (currentEpisode.value?.id == episode.id && (isPrepared || isBuffering.value)) {
            // Loaded already: open the player (resuming if paused) rather than restart it.
            if (isPrepared && !isPlaying.value) player?.let(::resume)
            showFullPlayer.set(true)
            return
        }
        // A fresh play starts from the saved position, not from a leftover pending seek.
        pendingSeekMs = null
        startEpisode(episode)
    }

    private fun startEpisode(episode: Episode, openPlayer: Boolean = true) {
        // The outgoing episode's position is saved only if it was playing, because pause already
        // saved a paused one.
        if (isPlaying.value) savePosition()
        stopTicker()
        currentEpisode.set(episode)
        playbackError.set(null)
        isPlaying.set(false)
        isBuffering.set(true)
        // For example, a saved 120000 ms shows 2:00 until onPrepared seeks there. A pending seek
        // leaves the shown position as it is.
        if (pendingSeekMs == null) currentPosition.set(playbackPositions.value[episode.id]?.positionMs ?: 0L)
        duration.set(episode.durationMs)
        if (openPlayer) showFullPlayer.set(true)
        // The artwork falls back from the episode's image to the open podcast's image, then to the
        // followed podcast's image.
        _currentArtworkUri.value = (episode.imageUrl
            ?: _currentPodcastDetails.value?.podcast?.takeIf { it.id == episode.podcastId }?.imageUrl
            ?: subscriptions.value.find { it.id == episode.podcastId }?.imageUrl)?.let(Uri::parse)
        // Only a completed download plays from disk; any other status streams from audioUrl.
        val download = downloads.value.find { it.episodeId == episode.id && it.status == COMPLETED }
        playingFromFile = download != null
        val mp = player ?: createPlayer()
        // Cleared before the reset, so taps and seeks treat the player as not ready until
        // onPrepared.
        isPrepared = false
        isSeeking = false
        try {
            mp.reset()
            mp.setDataSource(download?.filePath ?: episode.audioUrl)
            mp.prepareAsync()
        } catch (e: Exception) {
            // A synchronous failure in reset, setDataSource or prepareAsync takes the same path as
            // the player's error callback.
            onPlayerError()
        }
        // Saved even after an error, so the snapshot names the chosen episode.
        saveSnapshot()
    }

    private fun createPlayer() = MediaPlayer().also {
        it.setOnPreparedListener(::onPrepared)
        it.setOnCompletionListener { onEpisodeCompleted() }
        // Returning true marks the error as handled, so MediaPlayer doesn't also call the
        // completion listener.
        it.setOnErrorListener { _, _, _ -> onPlayerError(); true }
        // Clears the flag set by seekTo and onPrepared, so position updates resume.
        it.setOnSeekCompleteListener { isSeeking = false }
        player = it
    }

    private fun onPrepared(mp: MediaPlayer) {
        val episode = currentEpisode.value ?: return
        isPrepared = true
        // The player's own length wins when positive; otherwise the feed's durationMs is kept.
        val length = mp.duration.toLong().takeIf { it > 0 } ?: episode.durationMs
        duration.set(length)
        // pendingSeekMs is used once; without it, the saved position applies.
        val seek = pendingSeekMs ?: playbackPositions.value[episode.id]?.positionMs ?: 0L
        pendingSeekMs = null
        // A position in the last second counts as finished: start that episode over.
        if (seek in 1 until length - 1000) {
            isSeeking = true
            mp.seekTo(seek.toInt())
            currentPosition.set(seek)
        }
        isBuffering.set(false)
        // Preparing always starts playback, including a restored episode resumed through
        // togglePlayPause.
        resume(mp)
    }

    /** The source can't be played: for a streamed episode that means no connection. */
    private fun onPlayerError() {
        stopTicker()
        isPrepared = false
        isBuffering.set(false)
        isPlaying.set(false)
        val episode = currentEpisode.value ?: return
        // A file error only resets the playing state; only a streamed episode raises the error and
        // hides the player.
        if (playingFromFile) return
        playbackError.set(PlaybackError(episode.id, "No internet connection"))
        // The player would cover the snackbar whose action leads to the downloads.
        showFullPlayer.set(false)
    }

    private fun onEpisodeCompleted() {
        stopTicker()
        val episode = currentEpisode.value ?: return
        isPlaying.set(false)
        // Setting the position to the end makes the saved row count as finished, so onPrepared
        // starts this episode from zero next time.
        currentPosition.set(duration.value)
        savePosition()
        val next = if (isAutoPlayNextEpisodeEnabled.value) nextAfter(episode) else null
        // Autoplay starts the next episode without opening the player; otherwise the finished
        // state goes into the snapshot.
        if (next != null) startEpisode(next, openPlayer = false) else saveSnapshot()
    }

    private fun pause() {
        // pause throws IllegalStateException in some player states; the flags below are updated
        // regardless.
        runCatching { player?.pause() }
        isPlaying.set(false)
        stopTicker()
        // During a seek the player still reports the old position, so the target already in
        // currentPosition is kept.
        if (!isSeeking) player?.let { currentPosition.set(it.currentPosition.toLong()) }
        savePosition()
        saveSnapshot()
    }

    private fun resume(mp: MediaPlayer) {
        applySpeed(mp)
        mp.start()
        isPlaying.set(true)
        if (!isSeeking) currentPosition.set(mp.currentPosition.toLong())
        startTicker()
    }

    private fun applySpeed(mp: MediaPlayer) {
        // Setting playbackParams can throw; on failure the player keeps its previous speed.
        runCatching { mp.playbackParams = mp.playbackParams.setSpeed(playbackSpeed.value) }
    }

    /** Every 500 ms the position; every 5 s the saved position and snapshot. */
    private fun startTicker() {
        // Any earlier ticker is cancelled, so only one loop writes the position.
        stopTicker()
        tickerJob = viewModelScope.launch {
            var ticks = 0
            while (true) {
                delay(500)
                // The loop ends if the player is gone. Otherwise only stopTicker or the scope's
                // cancellation stops it.
                val mp = player ?: break
                if (!isSeeking) currentPosition.set(mp.currentPosition.toLong())
                // Ten ticks of 500 ms make the 5-second save.
                if (++ticks % 10 == 0) {
                    savePosition()
                    saveSnapshot()
                }
            }
        }
    }

    private fun stopTicker() {
        tickerJob?.cancel()
    }

    private fun savePosition() {
        // With no current episode nothing is saved; the row holds the shown position and duration.
        val position = PlaybackPosition(currentEpisode.value?.id ?: return, currentPosition.value, duration.value)
        // The write runs in its own coroutine with failures discarded, so callers don't wait on
        // the database.
        viewModelScope.launch { runCatching { playbackPositionDao.upsert(position) } }
    }

    private fun saveSnapshot() {
        val episode = currentEpisode.value ?: return
        val artwork = _currentArtworkUri.value?.toString()
        val snapshot = PodcastSnapshot(episode, contextType, currentPosition.value, playbackSpeed.value, artwork)
        viewModelScope.launch { runCatching { nowPlayingStorage.save(snapshot) } }
    }

    private fun nextAfter(episode: Episode): Episode? {
        val list = when (contextType) {
            CONTEXT_LATEST -> latestEpisodes.value
            // In the downloads context, only completed files count, ordered newest first by
            // publish date.
            CONTEXT_DOWNLOADS -> downloads.value.filter { it.status == COMPLETED }.map { it.episode }
                .sortedByDescending { it.publishDateMillis }
            else -> podcastList
        }
        val index = list.indexOfFirst { it.id == episode.id }
        // An episode missing from the list, or the last one in it, has no next.
        return if (index < 0) null else list.getOrNull(index + 1)
    }

    // --- Sleep timer

    fun startSleepTimer() {
        // Starting again restarts the count from the full setting.
        sleepTimerJob?.cancel()
        // For example, 30 minutes gives 1800 seconds, counted down once a second.
        sleepTimerRemainingSeconds.set(sleepTimerMinutes.value * 60)
        isSleepTimerActive.set(true)
        sleepTimerJob = viewModelScope.launch {
            while (sleepTimerRemainingSeconds.value > 0) {
                delay(1000)
                sleepTimerRemainingSeconds.set(sleepTimerRemainingSeconds.value - 1)
            }
            // At zero, playback pauses only if it is still playing, and the timer then switches
            // itself off.
            if (isPlaying.value) pause()
            isSleepTimerActive.set(false)
        }
    }

    fun stopSleepTimer() {
        sleepTimerJob?.cancel()
        isSleepTimerActive.set(false)
        sleepTimerRemainingSeconds.set(0)
    }

    // --- Downloads

    fun downloadEpisode(episode: Episode) = downloader.download(episode)

    fun downloadLatestEpisode(episode: Episode) = downloader.download(episode)

    fun pauseDownload(episodeId: String) = downloader.pause(episodeId)

    fun resumeDownload(episodeId: String) = downloader.resume(episodeId)

    fun cancelDownload(episode: Episode) = downloader.cancel(episode.id)

    fun cancelDownload(episodeId: String) = downloader.cancel(episodeId)

    /** Deletes [episode]'s file; playing from it stops. */
    fun deleteEpisode(episode: Episode) {
        // Only playback from this episode's file stops; streaming the same episode carries on.
        if (currentEpisode.value?.id == episode.id && playingFromFile) {
            if (isPlaying.value) pause()
            runCatching { player?.reset() }
            isPrepared = false
            isBuffering.set(false)
            // The position is kept, so the next play starts again from here.
            pendingSeekMs = currentPosition.value
        }
        viewModelScope.launch { downloader.delete(episode.id) }
    }

    fun showDeleteDialog(episode: Episode) = episodeToDelete.set(episode)

    fun confirmDelete() {
        // Deletes whatever episode the dialog holds, then closes the dialog.
        episodeToDelete.value?.let(::deleteEpisode)
        dismissDeleteDialog()
    }

    fun dismissDeleteDialog() = episodeToDelete.set(null)

    // --- Settings

    fun setPictureInPictureEnabled(enabled: Boolean) = isPictureInPictureEnabled.save(enabled) { settingsManager.isPictureInPictureEnabled = it }

    fun setAutoDownloadEnabled(enabled: Boolean) = isAutoDownloadEnabled.save(enabled) { settingsManager.isAutoDownloadEnabled = it }

    fun setWiFiOnlyDownloadsEnabled(enabled: Boolean) = isWiFiOnlyDownloadsEnabled.save(enabled) { settingsManager.isWiFiOnlyDownloadsEnabled = it }

    fun setSkipSeconds(seconds: Int) = skipSeconds.save(seconds) { settingsManager.skipSeconds = it }

    fun setKeepScreenOnEnabled(enabled: Boolean) = isKeepScreenOnEnabled.save(enabled) { settingsManager.isKeepScreenOnEnabled = it }

    fun setRemoveHorizontalDividers(enabled: Boolean) = removeHorizontalDividers.save(enabled) { settingsManager.removeHorizontalDividers = it }

    fun setSleepTimerEnabled(enabled: Boolean) = sleepTimerEnabled.save(enabled) { settingsManager.sleepTimerEnabled = it }

    fun setSleepTimerMinutes(minutes: Int) = sleepTimerMinutes.save(minutes) { settingsManager.sleepTimerMinutes = it }

    fun setDownloadLocation(location: DownloadLocation) = downloadLocation.save(location) { settingsManager.downloadLocation = it }

    fun setAutoPlayNextEpisodeEnabled(enabled: Boolean) = isAutoPlayNextEpisodeEnabled.save(enabled) { settingsManager.isAutoPlayNextEpisodeEnabled = it }

    /**
     * The setting is written to storage before the state changes.
     */
    private fun <T> State<T>.save(value: T, write: (T) -> Unit) {
        write(value)
        set(value)
    }

    override fun onCleared() {
        // Releases the single player; the jobs end with viewModelScope.
        player?.release()
    }

    private companion object {
        // Stored in the now-playing snapshot: keep the values.
        const val CONTEXT_PODCAST = "podcast"
        const val CONTEXT_LATEST = "latest"
        const val CONTEXT_DOWNLOADS = "downloads"
    }
}

/** Builds [PodcastViewModel] with the database's DAOs and the settings. */
class PodcastViewModelFactory(
    private val application: Application,
    private val podcastDao: PodcastDao,
    private val playbackPositionDao: PlaybackPositionDao,
    private val downloadDao: DownloadDao,
    private val settingsManager: SettingsManager
) : ViewModelProvider.Factory {
    /**
     * Every requested modelClass receives a PodcastViewModel cast to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PodcastViewModel(application, podcastDao, playbackPositionDao, downloadDao, settingsManager) as T
}
