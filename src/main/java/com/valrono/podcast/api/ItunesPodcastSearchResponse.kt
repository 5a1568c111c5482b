/*
 * Wraps a list of podcast entries in a single value.
 */
package com.valrono.podcast.api

data class ItunesPodcastSearchResponse(
    val results: List<ItunesPodcastResult>
)
