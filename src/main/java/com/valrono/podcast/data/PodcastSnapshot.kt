/*
 * Bundles an episode with its context type, playback position, speed and optional artwork URL.
 */
package com.valrono.podcast.data

data class PodcastSnapshot(
    val episode: PodcastRepository.Episode,
    val contextType: String,
    val positionMs: Long,
    val playbackSpeed: Float,
    val artworkUrl: String?
)
