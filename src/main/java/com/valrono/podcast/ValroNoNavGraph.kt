package com.valrono.podcast

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.valrono.podcast.data.PlaybackPosition
import com.valrono.podcast.data.PodcastRepository
import com.valrono.podcast.data.download.Download
import com.valrono.podcast.ui.PodcastViewModel
import com.valrono.podcast.ui.latest.LatestEpisodesScreen
import com.calralin.mmd.components.snackbar.SnackbarHostStateMMD
import kotlinx.coroutines.CoroutineScope

/**
 * NavGraphBuilder extension for all ValroNo composable routes.
 */
fun NavGraphBuilder.valroNoNavGraph(
    viewModel: PodcastViewModel,
    navController: NavHostController,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostStateMMD
) {
    // Every route sets all four transitions to None, so screen changes, including back navigation,
    // happen without animation. New routes should do the same to match.
    composable(
        route = "latest",
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { ExitTransition.None }
    ) {
        val latestEpisodes: List<PodcastRepository.Episode> = viewModel.latestEpisodes.value
        val downloads: List<Download> = viewModel.downloads.value
        val playbackPositions: Map<String, PlaybackPosition> = viewModel.playbackPositions.value
        val hasSubs = viewModel.subscriptions.value.isNotEmpty()
        // The loader shows while either a general load or the latest-episodes fetch is running.
        val isLoader = viewModel.isLoading.value || viewModel.isFetchingLatestEpisodes.value
        val currentEpisode = viewModel.currentEpisode.value
        val isBuffering = viewModel.isBuffering.value
        val removeHorizontalDividers = viewModel.removeHorizontalDividers.value

        LatestEpisodesScreen(
            episodes = latestEpisodes,
            downloadedEpisodes = downloads,
            playbackPositions = playbackPositions,
            hasSubscriptions = hasSubs,
            isLoading = isLoader,
            currentEpisodeId = currentEpisode?.id,
            isEpisodeBuffering = isBuffering,
            onPlayNext = { viewModel.playNext() },
            onTogglePause = { viewModel.togglePlayPause() },
            onStartFrom = { ep -> viewModel.startPlaybackFromLatest(ep) },
            onCancelDownloadClick = { ep -> viewModel.cancelDownload(ep) },
            onDeleteClick = { ep -> viewModel.showDeleteDialog(ep) },
            onDownloadClick = { ep -> viewModel.downloadLatestEpisode(ep) },
            showHorizontalDividers = !removeHorizontalDividers,
            isPlaying = viewModel.isPlaying.value
        )
    }
    
    composable(
        route = "subscriptions",
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { ExitTransition.None }
    ) {
        SubscriptionsRoute(viewModel, navController)(this, it)
    }
    
    composable(
        route = "search",
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { ExitTransition.None }
    ) {
        SearchScreenDestination(viewModel, navController, scope, snackbarHostState)(this, it)
    }
    
    // podcastId is a path argument, so this route is reached only by navigating to "detail/<id>"
    // with a non-empty id.
    composable(
        route = "detail/{podcastId}",
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { ExitTransition.None }
    ) {
        PodcastDetailComposable(viewModel, navController)(this, it)
    }
    
    composable(
        route = "downloads",
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { ExitTransition.None }
    ) {
        DownloadsComposable(viewModel)(this, it)
    }
    
    composable(
        route = "settings",
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { ExitTransition.None }
    ) {
        SettingsRoute(viewModel)(this, it)
    }
}
