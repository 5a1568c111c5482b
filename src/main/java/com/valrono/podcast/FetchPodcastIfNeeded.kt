package com.valrono.podcast

import com.valrono.podcast.ui.PodcastViewModel

// Helper method to fetch podcast details if needed
internal suspend fun fetchPodcastIfNeeded(viewModel: PodcastViewModel, podcastId: String) {
    val currentPodcast = viewModel.currentPodcastDetails.value
    // Fetches only when nothing is loaded or another podcast's details are held.
    if (currentPodcast == null || currentPodcast.podcast.id != podcastId) {
        viewModel.fetchPodcastDetails(podcastId)
    }
}
