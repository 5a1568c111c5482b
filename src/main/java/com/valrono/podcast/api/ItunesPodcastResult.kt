/*
 * Holds one podcast entry whose image and feed URLs may both be null.
 */
package com.valrono.podcast.api

data class ItunesPodcastResult(
    val id: String,
    val title: String,
    val author: String,
    val description: String,
    val imageUrl: String?,
    val feedUrl: String?
)
