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
import com.valrono.podcast.api.FeedGoneException
import com.valrono.podcast.api.FeedNotFoundException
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
import com.valrono.podcast.data.download.DownloadStatus
import com.valrono.podcast.data.download.EpisodeDownloader
import com.valrono.podcast.fetchPodcastIfNeeded
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The app's state and actions: search, following, details, latest episodes, playback, sleep
 * timer, downloads and settings. Screens read the State values as `viewModel.x.value`.
 */
class PodcastViewModel(
    application: Application,
    private val podcastDao: PodcastDao,
    private val playbackPositionDao: PlaybackPositionDao,
    private val downloadDao: DownloadDao,
    private val settingsManager: SettingsManager
) : AndroidViewModel(application) {
    internal val repository = PodcastRepository(podcastDao, settingsManager)
    internal val nowPlayingStorage = NowPlayingStorage(application)
    private val downloader = EpisodeDownloader(application, downloadDao, settingsManager, viewModelScope)

    // Search
    internal val _searchResults = mutableStateOf<List<Podcast>>(emptyList())
    val searchResults: State<List<Podcast>> = _searchResults
    internal val _isLoading = mutableStateOf(false)
    val isLoading: State<Boolean> = _isLoading
    internal val _errorMessage = mutableStateOf<String?>(null)
    val errorMessage: State<String?> = _errorMessage
    private val _searchQuery = mutableStateOf("")
    private val _isSearchMode = mutableStateOf(false)
    val searchQuery: State<String> = _searchQuery
    val isSearchMode: State<Boolean> = _isSearchMode

    // Following
    private val _subscriptions = mutableStateOf<List<Podcast>>(emptyList())
    private val _podcasts = mutableStateOf<List<Podcast>>(emptyList())
    private val _feedEvents = mutableStateOf<List<FeedEvent>>(emptyList())
    private val _subscriptionMessage = mutableStateOf<String?>(null)
    private val _isAddingRSSFeed = mutableStateOf(false)
    val subscriptions: State<List<Podcast>> = _subscriptions
    val podcasts: State<List<Podcast>> = _podcasts
    val feedEvents: State<List<FeedEvent>> = _feedEvents
    val subscriptionMessage: State<String?> = _subscriptionMessage
    val isAddingRSSFeed: State<Boolean> = _isAddingRSSFeed

    // Details
    internal val _currentPodcastDetails = mutableStateOf<PodcastDetails?>(null)
    val currentPodcastDetails: State<PodcastDetails?> = _currentPodcastDetails
    private val _detailError = mutableStateOf<Pair<String, String>?>(null)
    private val _episodesLoading = mutableStateOf(false)
    /** Set when a detail page can't be loaded: first is the message shown, second the podcast id. */
    val detailError: State<Pair<String, String>?> = _detailError
    val episodesLoading: State<Boolean> = _episodesLoading

    // Latest episodes and refresh
    private val _latestEpisodes = mutableStateOf<List<Episode>>(emptyList())
    private val _isFetchingLatestEpisodes = mutableStateOf(false)
    private val _isRefreshing = mutableStateOf(false)
    val latestEpisodes: State<List<Episode>> = _latestEpisodes
    val isFetchingLatestEpisodes: State<Boolean> = _isFetchingLatestEpisodes
    val isRefreshing: State<Boolean> = _isRefreshing

    // Playback
    internal val _currentArtworkUri = mutableStateOf<Uri?>(null)
    val currentArtworkUri: State<Uri?> = _currentArtworkUri
    private val _currentEpisode = mutableStateOf<Episode?>(null)
    private val _isPlaying = mutableStateOf(false)
    private val _isBuffering = mutableStateOf(false)
    private val _currentPosition = mutableStateOf(0L)
    private val _duration = mutableStateOf(0L)
    private val _showFullPlayer = mutableStateOf(false)
    private val _playbackPositions = mutableStateOf<Map<String, PlaybackPosition>>(emptyMap())
    private val _playbackError = mutableStateOf<PlaybackError?>(null)
    val currentEpisode: State<Episode?> = _currentEpisode
    val isPlaying: State<Boolean> = _isPlaying
    val isBuffering: State<Boolean> = _isBuffering
    val currentPosition: State<Long> = _currentPosition
    val duration: State<Long> = _duration
    val showFullPlayer: State<Boolean> = _showFullPlayer
    val playbackPositions: State<Map<String, PlaybackPosition>> = _playbackPositions
    val playbackError: State<PlaybackError?> = _playbackError

    // Sleep timer
    private val _isSleepTimerActive = mutableStateOf(false)
    private val _sleepTimerRemainingSeconds = mutableStateOf(0)
    val isSleepTimerActive: State<Boolean> = _isSleepTimerActive
    val sleepTimerRemainingSeconds: State<Int> = _sleepTimerRemainingSeconds

    // Downloads
    private val _downloads = mutableStateOf<List<Download>>(emptyList())
    private val _episodeToDelete = mutableStateOf<Episode?>(null)
    val downloads: State<List<Download>> = _downloads
    /** The episode whose delete waits for confirmation, or null. */
    val episodeToDelete: State<Episode?> = _episodeToDelete

    // Settings: each starts from SettingsManager; each setter writes SettingsManager and the State.
    private val _isPictureInPictureEnabled = mutableStateOf(settingsManager.isPictureInPictureEnabled)
    private val _isAutoDownloadEnabled = mutableStateOf(settingsManager.isAutoDownloadEnabled)
    private val _isWiFiOnlyDownloadsEnabled = mutableStateOf(settingsManager.isWiFiOnlyDownloadsEnabled)
    private val _skipSeconds = mutableStateOf(settingsManager.skipSeconds)
    private val _isKeepScreenOnEnabled = mutableStateOf(settingsManager.isKeepScreenOnEnabled)
    private val _removeHorizontalDividers = mutableStateOf(settingsManager.removeHorizontalDividers)
    private val _sleepTimerEnabled = mutableStateOf(settingsManager.sleepTimerEnabled)
    private val _sleepTimerMinutes = mutableStateOf(settingsManager.sleepTimerMinutes)
    private val _downloadLocation = mutableStateOf(settingsManager.downloadLocation)
    private val _isExternalStorageAvailable =
        mutableStateOf(runCatching { downloader.isExternalStorageAvailable() }.getOrDefault(false))
    private val _playbackSpeed = mutableStateOf(settingsManager.playbackSpeed)
    private val _isAutoPlayNextEpisodeEnabled = mutableStateOf(settingsManager.isAutoPlayNextEpisodeEnabled)
    val isPictureInPictureEnabled: State<Boolean> = _isPictureInPictureEnabled
    val isAutoDownloadEnabled: State<Boolean> = _isAutoDownloadEnabled
    val isWiFiOnlyDownloadsEnabled: State<Boolean> = _isWiFiOnlyDownloadsEnabled
    val skipSeconds: State<Int> = _skipSeconds
    val isKeepScreenOnEnabled: State<Boolean> = _isKeepScreenOnEnabled
    val removeHorizontalDividers: State<Boolean> = _removeHorizontalDividers
    val sleepTimerEnabled: State<Boolean> = _sleepTimerEnabled
    val sleepTimerMinutes: State<Int> = _sleepTimerMinutes
    val downloadLocation: State<DownloadLocation> = _downloadLocation
    val isExternalStorageAvailable: State<Boolean> = _isExternalStorageAvailable
    val playbackSpeed: State<Float> = _playbackSpeed
    val isAutoPlayNextEpisodeEnabled: State<Boolean> = _isAutoPlayNextEpisodeEnabled

    // Player internals. The MediaPlayer is created on first use, on the main thread, so its
    // callbacks arrive on the main looper.
    private var player: MediaPlayer? = null
    private var isPrepared = false
    // A seek is asynchronous: until it completes the player still reports the old position.
    private var isSeeking = false
    private var playingFromFile = false
    /** The list playback was started from: "podcast", "latest" or "downloads". */
    private var contextType = CONTEXT_PODCAST
    /** The detail page's episodes when playback started there (the page may show another podcast later). */
    private var podcastList: List<Episode> = emptyList()
    /** A position to seek to once the player is prepared (a restored snapshot or a seek while stopped). */
    private var pendingSeekMs: Long? = null
    private var tickerJob: Job? = null
    private var sleepTimerJob: Job? = null
    private var searchJob: Job? = null

    init {
        downloader.pauseInterrupted() // downloads an earlier run left unfinished
        viewModelScope.launch {
            podcastDao.getAllPodcasts().collect { list ->
                val sorted = list.sortedWith(SubscribeToPodcastTitleComparator())
                _subscriptions.value = sorted
                _podcasts.value = sorted
            }
        }
        viewModelScope.launch { downloadDao.getAll().collect { _downloads.value = it } }
        viewModelScope.launch {
            playbackPositionDao.getAll().collect { list -> _playbackPositions.value = list.associateBy { it.episodeId } }
        }
        viewModelScope.launch {
            podcastDao.getLatestEpisodes(LATEST_LIMIT).collect { list ->
                _latestEpisodes.value = list.sortedByDescending { it.publishDateMillis }
            }
        }
        viewModelScope.launch { restoreNowPlaying() }
        // Fetch the latest episodes of every followed podcast once at start.
        viewModelScope.launch {
            _isFetchingLatestEpisodes.value = true
            val followed = runCatching { podcastDao.getAllPodcasts().first() }.getOrDefault(emptyList())
            runCatching { coroutineScope { fetchSubscribedPodcastEpisodes(followed, this@PodcastViewModel) } }
            _isFetchingLatestEpisodes.value = false
        }
    }

    /** Puts back what was playing when the app last ran, paused, with its podcast's details. */
    private suspend fun restoreNowPlaying() {
        val snapshot = runCatching { loadNowPlayingSnapshot() }.getOrNull() ?: return
        if (_currentEpisode.value != null) return // the user started something meanwhile
        _currentEpisode.value = snapshot.episode
        _isPlaying.value = false
        contextType = snapshot.contextType
        _currentPosition.value = snapshot.positionMs
        _duration.value = snapshot.episode.durationMs
        pendingSeekMs = snapshot.positionMs
        _playbackSpeed.value = snapshot.playbackSpeed
        _currentArtworkUri.value = snapshot.artworkUrl?.let { Uri.parse(it) }
        runCatching { restorePodcastDetails(snapshot.episode) }
        podcastList = _currentPodcastDetails.value?.episodes.orEmpty()
    }

    // --- Search

    /** Searches the directory from the top bar's field; results land in [searchResults]. */
    fun searchPodcasts(query: String) {
        _searchQuery.value = query
        _isSearchMode.value = true
        _isLoading.value = true
        searchJob?.cancel() // only the latest query's results count
        searchJob = viewModelScope.launch {
            // A thrown failure goes to the collector like an emitted one (it sets the message).
            repository.searchPodcasts(query)
                .catch { emit(Result.failure(it)) }
                .collect(UpdateSearchQueryCollector(this@PodcastViewModel))
        }
    }

    /** Searches from the Search screen's own field; same as [searchPodcasts]. */
    fun performSearch(query: String) = searchPodcasts(query)

    /** Empties the search results. */
    fun clearSearchResults() {
        _searchResults.value = emptyList()
    }

    /** Leaves search mode, clearing the query and the results. */
    fun exitSearchMode() {
        _isSearchMode.value = false
        _searchQuery.value = ""
        clearSearchResults()
    }

    // --- Following

    /** Follows [podcast], storing it with its feed's episodes (or none if the feed can't be read). */
    fun subscribeToPodcast(podcast: Podcast) {
        addLocally(podcast, SubscribeToPodcastTitleComparator())
        viewModelScope.launch {
            val episodes = runCatching { repository.refreshPodcastEpisodes(podcast) }.getOrDefault(emptyList())
            runCatching { repository.subscribe(podcast, episodes) }
                .onFailure { _errorMessage.value = "Could not follow ${podcast.title}: ${it.message}" }
        }
    }

    /** Unfollows a podcast and raises a [FeedEvent.Undoable] with an "Unfollowed" message. */
    fun unsubscribeFromPodcast(podcastId: String) {
        val podcast = (_subscriptions.value + _podcasts.value).find { it.id == podcastId }
            ?: _currentPodcastDetails.value?.podcast?.takeIf { it.id == podcastId }
        _subscriptions.value = _subscriptions.value.filterNot { it.id == podcastId }
        viewModelScope.launch {
            val episodes = runCatching { podcastDao.getEpisodes(podcastId) }.getOrDefault(emptyList())
            runCatching { repository.unsubscribe(podcastId) }
            if (podcast != null) {
                // A new list object each time, so the shell's snapshotFlow on (feedEvents,
                // subscriptionMessage) sees a change even when the same podcast is unfollowed again.
                _feedEvents.value = _feedEvents.value + FeedEvent.Undoable(podcast, episodes)
                _subscriptionMessage.value = "Unfollowed ${podcast.title}"
            }
        }
    }

    /** Follows [podcast] if not followed, else unfollows it; null does nothing. */
    fun toggleSubscription(podcast: Podcast?) {
        if (podcast == null) return
        if (isSubscribed(podcast.id)) unsubscribeFromPodcast(podcast.id) else subscribeToPodcast(podcast)
    }

    /** Whether the podcast with [podcastId] is followed. */
    fun isSubscribed(podcastId: String): Boolean = _subscriptions.value.any { it.id == podcastId }

    /** Whether [podcast] is followed; false for null. */
    fun isPodcastSubscribed(podcast: Podcast?): Boolean = podcast != null && isSubscribed(podcast.id)

    /** Brings back an unfollowed podcast with the episodes it had. */
    fun undoUnsubscribe(event: FeedEvent.Undoable) {
        _subscriptionMessage.value = null
        addLocally(event.podcast, SubscribeToPodcastTitleComparator())
        viewModelScope.launch {
            runCatching { repository.subscribe(event.podcast, event.episodes) }.let(IgnoreSubscribeResult)
        }
    }

    /** Reads the feed at [url] and follows it; [onResult] gets Success, AlreadySubscribed or Error. */
    fun subscribeToRSSUrl(url: String, onResult: (FeedEvent) -> Unit) {
        val trimmed = url.trim()
        _isAddingRSSFeed.value = true
        viewModelScope.launch {
            val event = try {
                // The feed's episodes come with it, so following needs no second fetch.
                val details = repository.fetchCustomFeedDetails(trimmed)
                val podcast = details.podcast
                val followed = _subscriptions.value.find {
                    it.id == podcast.id || (it.feedUrl != null && (it.feedUrl == podcast.feedUrl || it.feedUrl == trimmed))
                }
                if (followed != null) {
                    FeedEvent.AlreadySubscribed(followed.title)
                } else {
                    repository.subscribe(podcast, details.episodes)
                    addLocally(podcast, SubscribeToRssUrlTitleComparator())
                    FeedEvent.Success(podcast.title)
                }
            } catch (e: Exception) {
                FeedEvent.Error("Could not add feed: ${e.message ?: e.javaClass.simpleName}")
            }
            _isAddingRSSFeed.value = false
            onResult(event)
        }
    }

    /** Adds [podcast] to the shown subscriptions at once, before the database flow catches up. */
    private fun addLocally(podcast: Podcast, order: Comparator<Any>) {
        _subscriptions.value = (_subscriptions.value.filterNot { it.id == podcast.id } + podcast).sortedWith(order)
    }

    // --- Details

    /** Loads the details of [podcastId] unless they are the ones held already. */
    fun getPodcastDetails(podcastId: String) {
        viewModelScope.launch { fetchPodcastIfNeeded(this@PodcastViewModel, podcastId) }
    }

    /** Loads the details of [podcastId] into [currentPodcastDetails], or sets [detailError]. */
    suspend fun fetchPodcastDetails(podcastId: String) {
        _detailError.value = null
        _episodesLoading.value = true
        // Another podcast's details must not show while this one loads.
        if (_currentPodcastDetails.value?.podcast?.id != podcastId) _currentPodcastDetails.value = null
        try {
            repository.getPodcastDetails(podcastId).collect { result ->
                result.onSuccess { _currentPodcastDetails.value = it }
                    .onFailure { setDetailError(it, podcastId) }
            }
        } catch (e: Exception) {
            setDetailError(e, podcastId)
        } finally {
            _episodesLoading.value = false
        }
    }

    /** A failure only replaces the page when nothing (e.g. stored episodes) was loaded for it. */
    private fun setDetailError(error: Throwable, podcastId: String) {
        if (_currentPodcastDetails.value?.podcast?.id == podcastId) return
        val message = when (error) {
            is FeedNotFoundException, is FeedGoneException -> error.message ?: "Podcast feed not found"
            else -> error.message ?: "Could not load podcast"
        }
        _detailError.value = message to podcastId
    }

    /** Clears the details and any detail error. */
    fun clearPodcastDetails() {
        _currentPodcastDetails.value = null
        _detailError.value = null
    }

    /**
     * Fetches [podcast]'s feed again (stored when followed) and auto-downloads the episodes that
     * were not stored before, when auto-download is on (and, with Wi-Fi only, on Wi-Fi).
     */
    suspend fun refreshPodcastEpisodes(podcast: Podcast): List<Episode> {
        val before = podcastDao.getEpisodes(podcast.id).map { it.id }.toSet()
        val episodes = repository.refreshPodcastEpisodes(podcast)
        // An empty "before" is a first fetch, not new episodes: don't download a whole back catalogue.
        if (before.isNotEmpty() && _isAutoDownloadEnabled.value && (!_isWiFiOnlyDownloadsEnabled.value || isOnWifi())) {
            val known = _downloads.value.map { it.episodeId }.toSet()
            episodes.filter { it.id !in before && it.id !in known }.forEach { downloader.download(it) }
        }
        return episodes
    }

    /** Refreshes the podcast on the detail page and shows its episodes again. */
    fun refreshPodcastEpisodes(podcastId: String) {
        val podcast = _currentPodcastDetails.value?.podcast?.takeIf { it.id == podcastId } ?: return
        viewModelScope.launch {
            _episodesLoading.value = true
            runCatching { refreshPodcastEpisodes(podcast) }
                .onSuccess { fresh ->
                    // A followed podcast shows all its stored episodes (the feed's are among them).
                    val stored = podcastDao.getEpisodes(podcastId)
                    _currentPodcastDetails.value = PodcastDetails(podcast, stored.ifEmpty { fresh })
                }
                .onFailure { _errorMessage.value = "Refresh failed: ${it.message}" }
            _episodesLoading.value = false
        }
    }

    private fun isOnWifi(): Boolean = runCatching {
        val cm = getApplication<Application>().getSystemService(ConnectivityManager::class.java)!!
        cm.getNetworkCapabilities(cm.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }.getOrDefault(false)

    // --- Latest and refresh

    /** Refreshes every followed podcast; [onResult] gets "Refreshed N podcasts" or the failure. */
    fun onRefresh(onResult: (String) -> Unit) {
        _isRefreshing.value = true
        _isFetchingLatestEpisodes.value = true
        val followed = _subscriptions.value
        viewModelScope.launch {
            val result = runCatching { coroutineScope { fetchSubscribedPodcastEpisodes(followed, this@PodcastViewModel) } }
            _isRefreshing.value = false
            _isFetchingLatestEpisodes.value = false
            onResult(result.fold({ "Refreshed ${followed.size} podcasts" }, { "Refresh failed: ${it.message}" }))
        }
    }

    // --- Playback

    /** Plays [episode] within the detail page's episode list. */
    fun playEpisode(episode: Episode) =
        play(episode, CONTEXT_PODCAST, _currentPodcastDetails.value?.episodes.orEmpty())

    /** Plays [episode] within the detail page's episode list. */
    fun playEpisodeFromPodcast(episode: Episode) = playEpisode(episode)

    /** Plays [episode] within the latest episodes. */
    fun playEpisodeFromLatest(episode: Episode) = play(episode, CONTEXT_LATEST)

    /** Plays [episode] within the latest episodes; autoplay continues with the older ones. */
    fun startPlaybackFromLatest(episode: Episode) = play(episode, CONTEXT_LATEST)

    /** Plays [episode] (from its file) within the completed downloads. */
    fun playEpisodeFromDownloads(episode: Episode) = play(episode, CONTEXT_DOWNLOADS)

    /** Plays the episode after the current one in its list; with nothing current, the newest one. */
    fun playNext() {
        val current = _currentEpisode.value
        if (current == null) {
            _latestEpisodes.value.firstOrNull()?.let { playEpisodeFromLatest(it) }
        } else {
            nextAfter(current)?.let { startEpisode(it) }
        }
    }

    /** Pauses or resumes; a restored or failed episode is started again where it stood. */
    fun togglePlayPause() {
        val mp = player
        val episode = _currentEpisode.value
        when {
            mp != null && isPrepared && _isPlaying.value -> pause()
            mp != null && isPrepared -> resume(mp)
            _isBuffering.value -> Unit // still preparing
            episode != null -> {
                pendingSeekMs = _currentPosition.value
                startEpisode(episode, openPlayer = false)
            }
        }
    }

    /** Skips forward by [skipSeconds]. */
    fun seekForward() = seekTo(_currentPosition.value + _skipSeconds.value * 1000L)

    /** Skips back by [skipSeconds]. */
    fun seekBackward() = seekTo(_currentPosition.value - _skipSeconds.value * 1000L)

    /** Moves playback to [positionMs], clamped to the episode. */
    fun seekTo(positionMs: Long) {
        val max = _duration.value.takeIf { it > 0 } ?: Long.MAX_VALUE
        val target = positionMs.coerceIn(0L, max)
        _currentPosition.value = target
        val mp = player
        if (mp != null && isPrepared) {
            isSeeking = true
            mp.seekTo(target.toInt())
        } else {
            pendingSeekMs = target
        }
        savePosition()
    }

    /** Closes the full player (playback goes on). */
    fun minimizePlayer() {
        _showFullPlayer.value = false
    }

    /** Clears the playback error once it was shown. */
    fun clearPlaybackError() {
        _playbackError.value = null
    }

    /** Saves [speed] and applies it to what is playing. */
    fun setPlaybackSpeed(speed: Float) {
        settingsManager.playbackSpeed = speed
        _playbackSpeed.value = speed
        // A non-zero speed on a paused player would start it, so it is applied on resume instead.
        player?.takeIf { isPrepared && _isPlaying.value }?.let { applySpeed(it) }
        saveSnapshot()
    }

    /** Moves to the next of [SettingsManager.PLAYBACK_SPEEDS], wrapping to the first. */
    fun cyclePlaybackSpeed() {
        val speeds = SettingsManager.PLAYBACK_SPEEDS
        setPlaybackSpeed(speeds[(speeds.indexOf(_playbackSpeed.value) + 1) % speeds.size])
    }

    private fun play(episode: Episode, context: String, list: List<Episode> = podcastList) {
        contextType = context
        if (context == CONTEXT_PODCAST) podcastList = list
        if (_currentEpisode.value?.id == episode.id && (isPrepared || _isBuffering.value)) {
            // The episode loaded already: open the player (resuming if paused) rather than restart it.
            player?.takeIf { isPrepared && !_isPlaying.value }?.let { resume(it) }
            _showFullPlayer.value = true
            return
        }
        pendingSeekMs = null
        startEpisode(episode)
    }

    /** Loads [episode] into the player (its file when downloaded) and starts it once prepared. */
    private fun startEpisode(episode: Episode, openPlayer: Boolean = true) {
        if (_isPlaying.value) savePosition()
        stopTicker()
        _currentEpisode.value = episode
        _playbackError.value = null
        _isPlaying.value = false
        _isBuffering.value = true
        if (pendingSeekMs == null) _currentPosition.value = _playbackPositions.value[episode.id]?.positionMs ?: 0L
        _duration.value = episode.durationMs
        if (openPlayer) _showFullPlayer.value = true
        _currentArtworkUri.value = artworkFor(episode)?.let { Uri.parse(it) }
        val download = completedDownload(episode.id)
        playingFromFile = download != null
        val mp = player ?: createPlayer()
        isPrepared = false
        isSeeking = false
        try {
            mp.reset()
            mp.setDataSource(download?.filePath ?: episode.audioUrl)
            mp.prepareAsync()
        } catch (e: Exception) {
            onPlayerError()
        }
        saveSnapshot()
    }

    private fun createPlayer(): MediaPlayer = MediaPlayer().also { mp ->
        mp.setOnPreparedListener { onPrepared(it) }
        mp.setOnCompletionListener { onEpisodeCompleted() }
        mp.setOnErrorListener { _, _, _ -> onPlayerError(); true }
        mp.setOnSeekCompleteListener { isSeeking = false }
        player = mp
    }

    private fun onPrepared(mp: MediaPlayer) {
        val episode = _currentEpisode.value ?: return
        isPrepared = true
        val duration = mp.duration.toLong().takeIf { it > 0 } ?: episode.durationMs
        _duration.value = duration
        val seek = pendingSeekMs ?: _playbackPositions.value[episode.id]?.positionMs
        pendingSeekMs = null
        // A position in the last second counts as finished: start that episode over.
        if (seek != null && seek > 0 && seek < duration - 1000) {
            isSeeking = true
            mp.seekTo(seek.toInt())
            _currentPosition.value = seek
        }
        _isBuffering.value = false
        resume(mp)
    }

    /** The source can't be played: offline for a streamed episode, so report no connection. */
    private fun onPlayerError() {
        stopTicker()
        isPrepared = false
        _isBuffering.value = false
        _isPlaying.value = false
        val episode = _currentEpisode.value ?: return
        if (!playingFromFile) _playbackError.value = PlaybackError(episode.id, "No internet connection")
    }

    private fun onEpisodeCompleted() {
        stopTicker()
        val episode = _currentEpisode.value ?: return
        val duration = _duration.value
        _isPlaying.value = false
        _currentPosition.value = duration
        viewModelScope.launch { runCatching { playbackPositionDao.upsert(PlaybackPosition(episode.id, duration, duration)) } }
        val next = if (_isAutoPlayNextEpisodeEnabled.value) nextAfter(episode) else null
        if (next != null) startEpisode(next, openPlayer = false) else saveSnapshot()
    }

    private fun pause() {
        runCatching { player?.pause() }
        _isPlaying.value = false
        stopTicker()
        player?.takeIf { !isSeeking }?.let { _currentPosition.value = it.currentPosition.toLong() }
        savePosition()
        saveSnapshot()
    }

    private fun resume(mp: MediaPlayer) {
        applySpeed(mp)
        mp.start()
        _isPlaying.value = true
        if (!isSeeking) _currentPosition.value = mp.currentPosition.toLong()
        startTicker()
    }

    private fun applySpeed(mp: MediaPlayer) {
        runCatching { mp.playbackParams = mp.playbackParams.setSpeed(_playbackSpeed.value) }
    }

    /** Every 500 ms: the position; every ~5 s: the saved position and snapshot. */
    private fun startTicker() {
        stopTicker()
        tickerJob = viewModelScope.launch {
            var ticks = 0
            while (isActive) {
                delay(TICK_MS)
                val mp = player ?: break
                if (!isSeeking) _currentPosition.value = mp.currentPosition.toLong()
                if (++ticks % SAVE_EVERY_TICKS == 0) {
                    savePosition()
                    saveSnapshot()
                }
            }
        }
    }

    private fun stopTicker() {
        tickerJob?.cancel()
        tickerJob = null
    }

    private fun savePosition() {
        val episode = _currentEpisode.value ?: return
        val position = PlaybackPosition(episode.id, _currentPosition.value, _duration.value)
        viewModelScope.launch { runCatching { playbackPositionDao.upsert(position) } }
    }

    private fun saveSnapshot() {
        val episode = _currentEpisode.value ?: return
        val snapshot = PodcastSnapshot(
            episode, contextType, _currentPosition.value, _playbackSpeed.value, _currentArtworkUri.value?.toString()
        )
        viewModelScope.launch { runCatching { nowPlayingStorage.save(snapshot) } }
    }

    /** The list the current episode was started from, as it is now. */
    private fun currentList(): List<Episode> = when (contextType) {
        CONTEXT_LATEST -> _latestEpisodes.value
        CONTEXT_DOWNLOADS -> _downloads.value.filter { it.status == DownloadStatus.COMPLETED }
            .sortedByDescending { it.episode.publishDateMillis }.map { it.episode }
        else -> podcastList
    }

    /** The following (older) item of the current list, or null. */
    private fun nextAfter(episode: Episode): Episode? {
        val list = currentList()
        val index = list.indexOfFirst { it.id == episode.id }
        return if (index >= 0) list.getOrNull(index + 1) else null
    }

    private fun completedDownload(episodeId: String): Download? =
        _downloads.value.find { it.episodeId == episodeId && it.status == DownloadStatus.COMPLETED }

    private fun artworkFor(episode: Episode): String? = episode.imageUrl
        ?: _currentPodcastDetails.value?.podcast?.takeIf { it.id == episode.podcastId }?.imageUrl
        ?: _subscriptions.value.find { it.id == episode.podcastId }?.imageUrl

    // --- Sleep timer

    /** Counts down [sleepTimerMinutes], then pauses playback. */
    fun startSleepTimer() {
        sleepTimerJob?.cancel()
        _sleepTimerRemainingSeconds.value = _sleepTimerMinutes.value * 60
        _isSleepTimerActive.value = true
        sleepTimerJob = viewModelScope.launch {
            while (_sleepTimerRemainingSeconds.value > 0) {
                delay(1000)
                _sleepTimerRemainingSeconds.value -= 1
            }
            if (_isPlaying.value) pause()
            _isSleepTimerActive.value = false
        }
    }

    /** Cancels the sleep timer. */
    fun stopSleepTimer() {
        sleepTimerJob?.cancel()
        sleepTimerJob = null
        _isSleepTimerActive.value = false
        _sleepTimerRemainingSeconds.value = 0
    }

    // --- Downloads

    /** Starts downloading [episode]. */
    fun downloadEpisode(episode: Episode) = downloader.download(episode)

    /** Starts downloading [episode] from the Latest list. */
    fun downloadLatestEpisode(episode: Episode) = downloadEpisode(episode)

    /** Pauses a download, keeping its partial file. */
    fun pauseDownload(episodeId: String) = downloader.pause(episodeId)

    /** Resumes a paused download. */
    fun resumeDownload(episodeId: String) = downloader.resume(episodeId)

    /** Cancels [episode]'s download and removes its file. */
    fun cancelDownload(episode: Episode) = cancelDownload(episode.id)

    /** Cancels a download and removes its file. */
    fun cancelDownload(episodeId: String) = downloader.cancel(episodeId)

    /** Deletes [episode]'s downloaded file; playback from that file stops. */
    fun deleteEpisode(episode: Episode) {
        if (_currentEpisode.value?.id == episode.id && playingFromFile) {
            if (_isPlaying.value) pause()
            // The player is reset; the episode stays current and streams if started again.
            runCatching { player?.reset() }
            isPrepared = false
            _isBuffering.value = false
            pendingSeekMs = _currentPosition.value
        }
        viewModelScope.launch { runCatching { downloader.delete(episode.id) } }
    }

    /** Asks for confirmation before deleting [episode]'s download: sets [episodeToDelete]. */
    fun showDeleteDialog(episode: Episode) {
        _episodeToDelete.value = episode
    }

    /** Confirms the pending delete of [episodeToDelete]. */
    fun confirmDelete() {
        _episodeToDelete.value?.let { deleteEpisode(it) }
        _episodeToDelete.value = null
    }

    /** Drops the pending delete. */
    fun dismissDeleteDialog() {
        _episodeToDelete.value = null
    }

    // --- Settings

    /** Saves the picture-in-picture setting. */
    fun setPictureInPictureEnabled(enabled: Boolean) = saveSetting(_isPictureInPictureEnabled, enabled) { settingsManager.isPictureInPictureEnabled = it }

    /** Saves the auto-download setting. */
    fun setAutoDownloadEnabled(enabled: Boolean) = saveSetting(_isAutoDownloadEnabled, enabled) { settingsManager.isAutoDownloadEnabled = it }

    /** Saves the Wi-Fi-only downloads setting. */
    fun setWiFiOnlyDownloadsEnabled(enabled: Boolean) = saveSetting(_isWiFiOnlyDownloadsEnabled, enabled) { settingsManager.isWiFiOnlyDownloadsEnabled = it }

    /** Saves how far the skip buttons jump. */
    fun setSkipSeconds(seconds: Int) = saveSetting(_skipSeconds, seconds) { settingsManager.skipSeconds = it }

    /** Saves the keep-screen-on setting. */
    fun setKeepScreenOnEnabled(enabled: Boolean) = saveSetting(_isKeepScreenOnEnabled, enabled) { settingsManager.isKeepScreenOnEnabled = it }

    /** Saves whether list dividers are hidden. */
    fun setRemoveHorizontalDividers(enabled: Boolean) = saveSetting(_removeHorizontalDividers, enabled) { settingsManager.removeHorizontalDividers = it }

    /** Saves the sleep timer setting. */
    fun setSleepTimerEnabled(enabled: Boolean) = saveSetting(_sleepTimerEnabled, enabled) { settingsManager.sleepTimerEnabled = it }

    /** Saves the sleep timer's length. */
    fun setSleepTimerMinutes(minutes: Int) = saveSetting(_sleepTimerMinutes, minutes) { settingsManager.sleepTimerMinutes = it }

    /** Saves where downloads are written. */
    fun setDownloadLocation(location: DownloadLocation) = saveSetting(_downloadLocation, location) { settingsManager.downloadLocation = it }

    /** Saves whether the next episode plays when one ends. */
    fun setAutoPlayEpisodeEnabled(enabled: Boolean) = saveSetting(_isAutoPlayNextEpisodeEnabled, enabled) { settingsManager.isAutoPlayNextEpisodeEnabled = it }

    private fun <T> saveSetting(state: MutableState<T>, value: T, save: (T) -> Unit) {
        save(value)
        state.value = value
    }

    override fun onCleared() {
        stopTicker()
        sleepTimerJob?.cancel()
        player?.release()
        player = null
        super.onCleared()
    }

    private companion object {
        const val CONTEXT_PODCAST = "podcast"
        const val CONTEXT_LATEST = "latest"
        const val CONTEXT_DOWNLOADS = "downloads"
        const val LATEST_LIMIT = 100
        const val TICK_MS = 500L
        const val SAVE_EVERY_TICKS = 10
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
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PodcastViewModel(application, podcastDao, playbackPositionDao, downloadDao, settingsManager) as T
}
