/*
 * Pairs a list of episodes with a description that defaults to empty.
 */
package com.valrono.podcast.api

data class ItunesPodcastDetailsResponse(
    val episodes: List<ItunesEpisodeResult>,
    val description: String = ""
)
