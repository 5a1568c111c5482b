/*
 * Function object that forwards an episode to the view model's download cancellation, passing only
 * the episode's id.
 */
package com.valrono.podcast

import com.valrono.podcast.data.PodcastRepository
import com.valrono.podcast.ui.PodcastViewModel

internal class CancelDownloadCallback(private val viewModel: PodcastViewModel) : (PodcastRepository.Episode) -> Unit {
    override fun invoke(episode: PodcastRepository.Episode) {
        viewModel.cancelDownload(episode.id)
    }
}
