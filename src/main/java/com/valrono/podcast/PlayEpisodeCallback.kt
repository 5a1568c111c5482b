/*
 * Function object that forwards the whole episode to the view model's playEpisodeFromPodcast when
 * invoked.
 */
package com.valrono.podcast

import com.valrono.podcast.data.PodcastRepository
import com.valrono.podcast.ui.PodcastViewModel

internal class PlayEpisodeCallback(private val viewModel: PodcastViewModel) : (PodcastRepository.Episode) -> Unit {
    override fun invoke(episode: PodcastRepository.Episode) {
        viewModel.playEpisodeFromPodcast(episode)
    }
}
