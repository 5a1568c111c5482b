package com.valrono.podcast.data.download

import android.content.Context
import com.valrono.podcast.data.PodcastRepository
import com.valrono.podcast.data.SettingsManager
import kotlinx.coroutines.CoroutineScope

/**
 * Downloads episodes' audio to the chosen location, recording each one's progress and state in
 * the database: download, pause (keeps the partial file), resume (continues it), cancel (removes
 * it) and delete.
 */
class EpisodeDownloader(
    private val context: Context,
    private val downloadDao: DownloadDao,
    private val settingsManager: SettingsManager,
    private val scope: CoroutineScope
) {
    fun download(episode: PodcastRepository.Episode): Unit = TODO()

    fun pause(episodeId: String): Unit = TODO()

    fun resume(episodeId: String): Unit = TODO()

    fun cancel(episodeId: String): Unit = TODO()

    suspend fun delete(episodeId: String): Unit = TODO()

    /** Whether external storage is mounted and so can be chosen. */
    fun isExternalStorageAvailable(): Boolean = TODO()
}
