/*
 * Function object that passes the whole episode, not just its id, to the view model's
 * deleteEpisode when invoked.
 */
package com.valrono.podcast

import com.valrono.podcast.data.PodcastRepository
import com.valrono.podcast.ui.PodcastViewModel

internal class DeleteEpisodeCallback(private val viewModel: PodcastViewModel) : (PodcastRepository.Episode) -> Unit {
    override fun invoke(episode: PodcastRepository.Episode) {
        viewModel.deleteEpisode(episode)
    }
}
