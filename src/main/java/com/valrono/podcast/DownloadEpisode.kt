/*
 * Function object that hands the whole episode to the view model so the view model can start
 * downloading it.
 */
package com.valrono.podcast

import com.valrono.podcast.data.PodcastRepository
import com.valrono.podcast.ui.PodcastViewModel

private class DownloadEpisode(private val viewModel: PodcastViewModel) : (PodcastRepository.Episode) -> Unit {
    override fun invoke(episode: PodcastRepository.Episode) {
        viewModel.downloadEpisode(episode)
    }
}
