package com.valrono.podcast

import com.valrono.podcast.ui.PodcastViewModel

/**
 * Source lambda that reads the current playback error for the no-internet snackbar.
 */
fun playbackErrorSource(viewModel: PodcastViewModel): () -> PlaybackError? {
    // The value is read on each call, so a cleared error reads as null straight away.
    return { viewModel.playbackError.value }
}
