package com.valrono.podcast.ui

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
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
import com.valrono.podcast.data.SettingsManager
import com.valrono.podcast.data.download.Download
import com.valrono.podcast.data.download.DownloadDao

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

    // Search
    internal val _searchResults = mutableStateOf<List<Podcast>>(emptyList())
    val searchResults: State<List<Podcast>> = _searchResults
    internal val _isLoading = mutableStateOf(false)
    val isLoading: State<Boolean> = _isLoading
    internal val _errorMessage = mutableStateOf<String?>(null)
    val errorMessage: State<String?> = _errorMessage
    val searchQuery: State<String> = TODO()
    val isSearchMode: State<Boolean> = TODO()

    // Following
    val subscriptions: State<List<Podcast>> = TODO()
    val podcasts: State<List<Podcast>> = TODO()
    val feedEvents: State<List<FeedEvent>> = TODO()
    val subscriptionMessage: State<String?> = TODO()
    val isAddingRSSFeed: State<Boolean> = TODO()

    // Details
    internal val _currentPodcastDetails = mutableStateOf<PodcastDetails?>(null)
    val currentPodcastDetails: State<PodcastDetails?> = _currentPodcastDetails
    /** Set when a detail page can't be loaded: first is the message shown, second the podcast id. */
    val detailError: State<Pair<String, String>?> = TODO()
    val episodesLoading: State<Boolean> = TODO()

    // Latest episodes and refresh
    val latestEpisodes: State<List<Episode>> = TODO()
    val isFetchingLatestEpisodes: State<Boolean> = TODO()
    val isRefreshing: State<Boolean> = TODO()

    // Playback
    internal val _currentArtworkUri = mutableStateOf<Uri?>(null)
    val currentArtworkUri: State<Uri?> = _currentArtworkUri
    val currentEpisode: State<Episode?> = TODO()
    val isPlaying: State<Boolean> = TODO()
    val isBuffering: State<Boolean> = TODO()
    val currentPosition: State<Long> = TODO()
    val duration: State<Long> = TODO()
    val showFullPlayer: State<Boolean> = TODO()
    val playbackPositions: State<Map<String, PlaybackPosition>> = TODO()
    val playbackError: State<PlaybackError?> = TODO()

    // Sleep timer
    val isSleepTimerActive: State<Boolean> = TODO()
    val sleepTimerRemainingSeconds: State<Int> = TODO()

    // Downloads
    val downloads: State<List<Download>> = TODO()
    /** The episode whose delete waits for confirmation, or null. */
    val episodeToDelete: State<Episode?> = TODO()

    // Settings
    val isPictureInPictureEnabled: State<Boolean> = TODO()
    val isAutoDownloadEnabled: State<Boolean> = TODO()
    val isWiFiOnlyDownloadsEnabled: State<Boolean> = TODO()
    val skipSeconds: State<Int> = TODO()
    val isKeepScreenOnEnabled: State<Boolean> = TODO()
    val removeHorizontalDividers: State<Boolean> = TODO()
    val sleepTimerEnabled: State<Boolean> = TODO()
    val sleepTimerMinutes: State<Int> = TODO()
    val downloadLocation: State<DownloadLocation> = TODO()
    val isExternalStorageAvailable: State<Boolean> = TODO()
    val playbackSpeed: State<Float> = TODO()
    val isAutoPlayNextEpisodeEnabled: State<Boolean> = TODO()

    // --- Search
    fun searchPodcasts(query: String): Unit = TODO()
    fun performSearch(query: String): Unit = TODO()
    fun clearSearchResults(): Unit = TODO()
    fun exitSearchMode(): Unit = TODO()

    // --- Following
    fun subscribeToPodcast(podcast: Podcast): Unit = TODO()
    fun unsubscribeFromPodcast(podcastId: String): Unit = TODO()
    fun toggleSubscription(podcast: Podcast?): Unit = TODO()
    fun isSubscribed(podcastId: String): Boolean = TODO()
    fun isPodcastSubscribed(podcast: Podcast?): Boolean = TODO()
    fun undoUnsubscribe(event: FeedEvent.Undoable): Unit = TODO()
    fun subscribeToRSSUrl(url: String, onResult: (FeedEvent) -> Unit): Unit = TODO()

    // --- Details
    fun getPodcastDetails(podcastId: String): Unit = TODO()
    suspend fun fetchPodcastDetails(podcastId: String): Unit = TODO()
    fun clearPodcastDetails(): Unit = TODO()
    suspend fun refreshPodcastEpisodes(podcast: Podcast): List<Episode> = TODO()
    fun refreshPodcastEpisodes(podcastId: String): Unit = TODO()

    // --- Latest and refresh
    fun onRefresh(onResult: (String) -> Unit): Unit = TODO()

    // --- Playback
    fun playEpisode(episode: Episode): Unit = TODO()
    fun playEpisodeFromPodcast(episode: Episode): Unit = TODO()
    fun playEpisodeFromLatest(episode: Episode): Unit = TODO()
    fun startPlaybackFromLatest(episode: Episode): Unit = TODO()
    fun playEpisodeFromDownloads(episode: Episode): Unit = TODO()
    fun playNext(): Unit = TODO()
    fun togglePlayPause(): Unit = TODO()
    fun seekForward(): Unit = TODO()
    fun seekBackward(): Unit = TODO()
    fun seekTo(positionMs: Long): Unit = TODO()
    fun minimizePlayer(): Unit = TODO()
    fun clearPlaybackError(): Unit = TODO()
    fun setPlaybackSpeed(speed: Float): Unit = TODO()
    fun cyclePlaybackSpeed(): Unit = TODO()

    // --- Sleep timer
    fun startSleepTimer(): Unit = TODO()
    fun stopSleepTimer(): Unit = TODO()

    // --- Downloads
    fun downloadEpisode(episode: Episode): Unit = TODO()
    fun downloadLatestEpisode(episode: Episode): Unit = TODO()
    fun pauseDownload(episodeId: String): Unit = TODO()
    fun resumeDownload(episodeId: String): Unit = TODO()
    fun cancelDownload(episode: Episode): Unit = TODO()
    fun cancelDownload(episodeId: String): Unit = TODO()
    fun deleteEpisode(episode: Episode): Unit = TODO()
    fun showDeleteDialog(episode: Episode): Unit = TODO()
    /** Confirms the pending delete of [episodeToDelete]. */
    fun confirmDelete(): Unit = TODO()
    fun dismissDeleteDialog(): Unit = TODO()

    // --- Settings
    fun setPictureInPictureEnabled(enabled: Boolean): Unit = TODO()
    fun setAutoDownloadEnabled(enabled: Boolean): Unit = TODO()
    fun setWiFiOnlyDownloadsEnabled(enabled: Boolean): Unit = TODO()
    fun setSkipSeconds(seconds: Int): Unit = TODO()
    fun setKeepScreenOnEnabled(enabled: Boolean): Unit = TODO()
    fun setRemoveHorizontalDividers(enabled: Boolean): Unit = TODO()
    fun setSleepTimerEnabled(enabled: Boolean): Unit = TODO()
    fun setSleepTimerMinutes(minutes: Int): Unit = TODO()
    fun setDownloadLocation(location: DownloadLocation): Unit = TODO()
    fun setAutoPlayEpisodeEnabled(enabled: Boolean): Unit = TODO()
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
