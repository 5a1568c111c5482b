package com.valrono.podcast

import com.valrono.podcast.ui.PodcastViewModel

/**
 * Source lambda that reads the current isPlaying value.
 */
fun isPlayingSource(viewModel: PodcastViewModel): () -> Boolean {
    // The value is read on each call, not captured once, so every call returns the current state.
    return { viewModel.isPlaying.value }
}
