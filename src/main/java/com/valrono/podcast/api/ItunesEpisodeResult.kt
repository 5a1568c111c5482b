/*
 * Holds one episode; the publication date and duration are kept as plain strings.
 */
package com.valrono.podcast.api

data class ItunesEpisodeResult(
    val title: String,
    val description: String,
    val pubDate: String,
    val duration: String,
    val audioUrl: String
)
