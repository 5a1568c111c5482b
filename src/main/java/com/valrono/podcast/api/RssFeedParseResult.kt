package com.valrono.podcast.api

/** Holds the parsed result of an RSS feed including episodes, description, and optional feed metadata. */
data class RssFeedParseResult(
    val episodes: List<ItunesEpisodeResult>,
    val description: String,
    val title: String = "",
    val author: String = "",
    val imageUrl: String? = null
)
