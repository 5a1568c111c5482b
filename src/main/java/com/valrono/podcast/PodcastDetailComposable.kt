/*
 * Builds the content lambda for the podcast detail destination. It reads the podcastId argument
 * and asks the view model to load that podcast's details. If the view model reports an error, it
 * shows a not-found screen; otherwise it shows the detail screen once details exist. Episode
 * actions are forwarded to the view model, and refresh uses the loaded podcast's id.
 */
package com.valrono.podcast

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valrono.podcast.ui.PodcastViewModel
import com.valrono.podcast.ui.podcastdetail.FeedNotFoundScreen
import com.valrono.podcast.ui.podcastdetail.PodcastDetailScreen

// Content of the podcast detail destination; does nothing without a "podcastId" argument
internal fun PodcastDetailComposable(
	viewModel: PodcastViewModel,
	navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
	backStackEntry.arguments?.getString("podcastId")?.let { podcastId ->
		// Call getPodcastDetails when the screen becomes active or podcastId changes
		LaunchedEffect(podcastId) { viewModel.getPodcastDetails(podcastId) }
		// An error takes priority over any details that are already loaded, so the detail screen
		// is hidden while detailError is non-null.
		val detailError = viewModel.detailError.value
		if (detailError != null) {
			// Only the first component of the error pair is shown, and the back action pops this
			// destination off the back stack.
			FeedNotFoundScreen(detailError.first, { navController.popBackStack() })
		} else {
			// Nothing is shown until the details have been loaded
			viewModel.currentPodcastDetails.value?.let { detailsWithEpisodes ->
				val podcast = detailsWithEpisodes.podcast
				val episodes = detailsWithEpisodes.episodes
				val isLoadingEpisodes = viewModel.episodesLoading.value
				val downloads = viewModel.downloads.value
				val playbackPositions = viewModel.playbackPositions.value
				val isBuffering = viewModel.isBuffering.value
				// The screen receives only the current episode's id, which is null when nothing is
				// playing.
				val currentPlayingEpisode = viewModel.currentEpisode.value

				// Pause, cancel and resume pass only the episode id, while play, download and
				// delete pass the whole episode.
				PodcastDetailScreen(
					podcast,
					episodes,
					downloads,
					playbackPositions,
					isLoadingEpisodes,
					isBuffering,
					currentPlayingEpisode?.id,
					{ episode -> viewModel.playEpisode(episode) },
					{ episode -> viewModel.downloadEpisode(episode) },
					{ episode -> viewModel.deleteEpisode(episode) },
					{ episode -> viewModel.pauseDownload(episode.id) },
					{ episode -> viewModel.cancelDownload(episode.id) },
					{ episode -> viewModel.resumeDownload(episode.id) },
					{ viewModel.refreshPodcastEpisodes(podcast.id) },
					viewModel.removeHorizontalDividers.value
				)
			}
		}
	}
}
