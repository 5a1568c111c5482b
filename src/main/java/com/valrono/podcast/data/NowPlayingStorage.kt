package com.valrono.podcast.data

import android.content.Context

/**
 * Keeps the snapshot of what was playing (episode, where it was opened from, position, speed,
 * artwork) so that it can be restored when the app starts again.
 */
class NowPlayingStorage(context: Context) {
    suspend fun save(snapshot: PodcastSnapshot): Unit = TODO()

    suspend fun load(): PodcastSnapshot? = TODO()

    suspend fun clear(): Unit = TODO()
}
