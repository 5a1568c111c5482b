package com.valrono.podcast.api

/** Thrown when the podcast feed cannot be found. */
class FeedNotFoundException(message: String = "Podcast feed not found") : Exception(message)
