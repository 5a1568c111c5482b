/*
 * Function object that passes the chosen episode to the view model's play-from-latest action to
 * start playback.
 */
package com.valrono.podcast

import com.valrono.podcast.data.PodcastRepository
import com.valrono.podcast.ui.PodcastViewModel

private class PlayEpisode(private val viewModel: PodcastViewModel) : (PodcastRepository.Episode) -> Unit {
    override fun invoke(episode: PodcastRepository.Episode) {
        viewModel.playEpisodeFromLatest(episode)
    }
}
