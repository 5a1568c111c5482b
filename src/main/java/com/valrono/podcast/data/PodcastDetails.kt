package com.valrono.podcast.data

/**
 * A podcast with its episodes, newest first, as the detail page shows them.
 */
data class PodcastDetails(
    val podcast: Podcast,
    val episodes: List<PodcastRepository.Episode>
)
