/*
 * Hands back whatever snapshot, possibly null, nowPlayingStorage's load returns.
 */
package com.valrono.podcast.ui

import com.valrono.podcast.data.PodcastSnapshot

internal suspend fun PodcastViewModel.loadNowPlayingSnapshot(): PodcastSnapshot? =
    nowPlayingStorage.load()
