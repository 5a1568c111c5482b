/*
 * Copies the details of an episode's podcast into the view model's state, using only the first
 * value the details flow emits.
 */
package com.valrono.podcast.ui

import android.net.Uri

import com.valrono.podcast.data.PodcastRepository

import kotlinx.coroutines.flow.first

internal suspend fun PodcastViewModel.restorePodcastDetails(
    episode: PodcastRepository.Episode
) {
    // A failed result becomes null, which leaves all state unchanged.
    val details = repository.getPodcastDetails(episode.podcastId).first().getOrNull()
    if (details != null) {
        _currentPodcastDetails.value = details
        // Artwork that is already set wins; the podcast image only fills an empty artwork.
        if (_currentArtworkUri.value == null) {
            _currentArtworkUri.value = details.podcast.imageUrl?.let { Uri.parse(it) }
        }
    }
}
