/*
 * Function object that, given an episode, asks the view model to pause that episode's download by
 * its id.
 */
package com.valrono.podcast

import com.valrono.podcast.data.PodcastRepository
import com.valrono.podcast.ui.PodcastViewModel

private class PauseEpisodeDownload(private val viewModel: PodcastViewModel) : (PodcastRepository.Episode) -> Unit {
    override fun invoke(episode: PodcastRepository.Episode) {
        viewModel.pauseDownload(episode.id)
    }
}
