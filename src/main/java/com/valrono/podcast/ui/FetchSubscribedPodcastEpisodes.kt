/*
 * Refreshes the episodes of every subscribed podcast at once, starting one async child in the
 * receiver scope for each podcast and waiting for all of them.
 */
package com.valrono.podcast.ui

import com.valrono.podcast.data.Podcast
import com.valrono.podcast.data.PodcastRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.fetchSubscribedPodcastEpisodes(
    subscribedPodcasts: List<Podcast>,
    model: PodcastViewModel
): List<List<PodcastRepository.Episode>> {

    // awaitAll returns the results in input order, so each inner list matches its podcast, and it
    // throws if any refresh fails.
    return subscribedPodcasts.map { podcast ->
        async { model.refreshPodcastEpisodes(podcast) }
    }.awaitAll()
}
