/*
 * Holds one podcast's text details; the image may be null, but the feed URL is required.
 */
package com.valrono.podcast.api

data class CustomRSSPodcast(
    val id: String,
    val title: String,
    val author: String,
    val description: String,
    val imageUrl: String?,
    val feedUrl: String
)
