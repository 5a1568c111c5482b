package com.valrono.podcast

import com.valrono.podcast.ui.PodcastViewModel

/**
 * Source lambda that reads whether the latest episodes are being fetched.
 */
fun isFetchingSource(viewModel: PodcastViewModel): () -> Boolean {
    // The value is read on each call, so the latest fetch state is always seen.
    return { viewModel.isFetchingLatestEpisodes.value }
}
