/*
 * Registers every screen route of the app on a NavGraphBuilder, all sharing one PodcastViewModel
 * and NavHostController. The "latest" route builds its screen inline from view-model state, while
 * the other five delegate to factory functions whose returned content lambda is invoked with the
 * composable's receiver scope and its NavBackStackEntry. Each route sets all four transitions to
 * None, so switching screens, forward or back, happens without animation.
 */
package com.valrono.podcast

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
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
    composable(
        route = "latest",
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { ExitTransition.None }
    ) {
        // The screen shows loading if either flag is set, e.g. isLoading false but a
        // latest-episodes fetch running still gives true.
        val isLoading = viewModel.isLoading.value || viewModel.isFetchingLatestEpisodes.value

        // currentEpisodeId is null when no episode is current, and the divider setting is
        // inverted: removeHorizontalDividers true passes showHorizontalDividers false.
        LatestEpisodesScreen(
            episodes = viewModel.latestEpisodes.value,
            downloadedEpisodes = viewModel.downloads.value,
            playbackPositions = viewModel.playbackPositions.value,
            hasSubscriptions = viewModel.subscriptions.value.isNotEmpty(),
            isLoading = isLoading,
            currentEpisodeId = viewModel.currentEpisode.value?.id,
            isEpisodeBuffering = viewModel.isBuffering.value,
            onPlayNext = { viewModel.playNext() },
            onTogglePause = { viewModel.togglePlayPause() },
            onStartFrom = { ep -> viewModel.startPlaybackFromLatest(ep) },
            onCancelDownloadClick = { ep -> viewModel.cancelDownload(ep) },
            onDeleteClick = { ep -> viewModel.showDeleteDialog(ep) },
            onDownloadClick = { ep -> viewModel.downloadLatestEpisode(ep) },
            showHorizontalDividers = !viewModel.removeHorizontalDividers.value,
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
        // The factory returns the content lambda, which is called at once with this (the animation
        // scope) and it (the back stack entry).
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
    
    // The {podcastId} placeholder matches a path such as "detail/42", and the extracted value
    // travels in the back stack entry handed to the detail content.
    composable(
        route = "detail/{podcastId}",
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { ExitTransition.None }
    ) {
        PodcastDetailComposable(viewModel, navController)(this, it)
    }
    
    // playbackErrorCollector navigates to this exact "downloads" string from its snackbar action,
    // so a rename here must be made there too.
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
