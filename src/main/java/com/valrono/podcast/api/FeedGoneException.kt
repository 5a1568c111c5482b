package com.valrono.podcast.api

/** Thrown when the podcast feed no longer exists. */
class FeedGoneException(message: String = "Podcast feed no longer available") : Exception(message)
