/*
 * Builds the content lambda for the downloads destination. On each call it reads the view model's
 * downloads, playback positions, current episode and buffering values, and sorts the downloads
 * newest episode first by publish date. It then hands these to the downloads screen with callbacks
 * that forward each user action to the view model.
 */
package com.valrono.podcast

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.valrono.podcast.ui.PodcastViewModel
import com.valrono.podcast.ui.downloads.DownloadsScreen

// Content of the downloads destination
internal fun DownloadsComposable(
	viewModel: PodcastViewModel
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
	// Newest episodes first
	val downloads = viewModel.downloads.value.sortedByDescending { it.episode.publishDateMillis }
	val playbackPositions = viewModel.playbackPositions.value
	val currentPlayingEpisode = viewModel.currentEpisode.value
	DownloadsScreen(
		downloads,
		playbackPositions,
		currentPlayingEpisode?.id,
		viewModel.isBuffering.value,
		{
			// Playing from this screen goes through the view model's downloads-specific play entry
			// point, not the playEpisode call used by the detail screen.
			viewModel.playEpisodeFromDownloads(it)
		},
		{ viewModel.deleteEpisode(it) },
		{
			// Pause, cancel and resume pass only the id of the item they receive, while play and
			// delete pass the item itself.
			viewModel.pauseDownload(it.id)
		},
		{ viewModel.cancelDownload(it.id) },
		{ viewModel.resumeDownload(it.id) },
		viewModel.removeHorizontalDividers.value
	)
}
