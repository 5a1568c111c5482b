package com.valrono.podcast.data.download

import android.content.Context
import android.os.Environment
import com.valrono.podcast.api.PodcastApiClient
import com.valrono.podcast.data.DownloadLocation
import com.valrono.podcast.data.PodcastRepository
import com.valrono.podcast.data.SettingsManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection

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
    /** The latest job of each episode; [isTransfer] tells a running download from a bookkeeping step. */
    private class Task(val job: Job, val isTransfer: Boolean, val episode: PodcastRepository.Episode?)

    // Every step on one episode waits for the one before it, so a pause or cancel never races
    // the transfer it stops. Guarded by synchronized(tasks).
    private val tasks = HashMap<String, Task>()

    /** Starts downloading [episode] from the beginning, unless it is downloading already. */
    fun download(episode: PodcastRepository.Episode) {
        synchronized(tasks) {
            if (tasks[episode.id]?.let { it.isTransfer && it.job.isActive } == true) return
            enqueue(episode.id, episode, isTransfer = true) {
                transfer(episode, fileFor(episode), resume = false)
            }
        }
    }

    /** Stops the download of [episodeId] and marks it PAUSED, keeping the partial file. */
    fun pause(episodeId: String) {
        val episode = stopTransfer(episodeId)
        enqueue(episodeId, null, isTransfer = false) {
            val row = downloadDao.get(episodeId)
            when {
                row != null && row.status == DownloadStatus.DOWNLOADING -> downloadDao.upsert(
                    row.copy(status = DownloadStatus.PAUSED, downloadedBytes = File(row.filePath).length())
                )
                // Paused before the transfer wrote its first row.
                row == null && episode != null -> {
                    val file = fileFor(episode)
                    downloadDao.upsert(
                        Download(episodeId, episode, file.absolutePath, DownloadStatus.PAUSED, file.length())
                    )
                }
            }
        }
    }

    /** Continues a paused or failed download from its partial file. */
    fun resume(episodeId: String) {
        synchronized(tasks) {
            if (tasks[episodeId]?.let { it.isTransfer && it.job.isActive } == true) return
            enqueue(episodeId, null, isTransfer = true) {
                val row = downloadDao.get(episodeId) ?: return@enqueue
                if (row.status == DownloadStatus.COMPLETED) return@enqueue
                transfer(row.episode, File(row.filePath), resume = true)
            }
        }
    }

    /** Stops the download of [episodeId] and removes its file and row. */
    fun cancel(episodeId: String) {
        val episode = stopTransfer(episodeId)
        enqueue(episodeId, null, isTransfer = false) { removeFiles(episodeId, episode) }
    }

    /** Removes a downloaded episode's file and row (stopping it first if it still runs). */
    suspend fun delete(episodeId: String) {
        val episode = stopTransfer(episodeId)
        enqueue(episodeId, null, isTransfer = false) { removeFiles(episodeId, episode) }.join()
    }

    /**
     * Marks PAUSED every row still DOWNLOADING with no transfer running here: downloads that an
     * earlier run of the app left behind. Call it once at start.
     */
    fun pauseInterrupted() {
        scope.launch(Dispatchers.IO) {
            for (row in downloadDao.getAll().first()) {
                val running = synchronized(tasks) { tasks.containsKey(row.episodeId) }
                if (row.status == DownloadStatus.DOWNLOADING && !running) {
                    downloadDao.upsert(row.copy(status = DownloadStatus.PAUSED, downloadedBytes = File(row.filePath).length()))
                }
            }
        }
    }

    /** Whether external storage is mounted and so can be chosen. */
    fun isExternalStorageAvailable(): Boolean =
        Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /** Cancels the running transfer of [episodeId], if any; gives back its episode. */
    private fun stopTransfer(episodeId: String): PodcastRepository.Episode? = synchronized(tasks) {
        val task = tasks[episodeId] ?: return null
        if (task.isTransfer) task.job.cancel()
        task.episode
    }

    /** Launches [block] on Dispatchers.IO after the episode's previous step has ended. */
    private fun enqueue(
        episodeId: String,
        episode: PodcastRepository.Episode?,
        isTransfer: Boolean,
        block: suspend () -> Unit
    ): Job = synchronized(tasks) {
        val previous = tasks[episodeId]?.job
        val job = scope.launch(Dispatchers.IO, start = CoroutineStart.LAZY) {
            previous?.join()
            block()
        }
        tasks[episodeId] = Task(job, isTransfer, episode)
        job.invokeOnCompletion {
            synchronized(tasks) { if (tasks[episodeId]?.job === job) tasks.remove(episodeId) }
        }
        job.start()
        job
    }

    private suspend fun removeFiles(episodeId: String, episode: PodcastRepository.Episode?) {
        val path = downloadDao.get(episodeId)?.filePath ?: episode?.let { fileFor(it).absolutePath }
        path?.let { File(it).delete() }
        downloadDao.delete(episodeId)
    }

    /**
     * Streams the episode's audio into [file], from the file's end when [resume] is set (a
     * `Range` request; a server that answers 200 sends it all again, so the file starts over).
     * Progress goes to the database about every [PROGRESS_STEP_BYTES]; a failure marks the row
     * FAILED and keeps the partial file; a cancellation (pause, cancel) leaves the row to them.
     */
    private suspend fun transfer(episode: PodcastRepository.Episode, file: File, resume: Boolean) {
        file.parentFile?.mkdirs()
        if (!resume) file.delete()
        val offset = if (file.exists()) file.length() else 0L
        var row = Download(episode.id, episode, file.absolutePath, DownloadStatus.DOWNLOADING, offset)
        downloadDao.get(episode.id)?.let { row = row.copy(totalBytes = it.totalBytes) }
        downloadDao.upsert(row)
        var connection: HttpURLConnection? = null
        try {
            val headers = if (offset > 0) mapOf("Range" to "bytes=$offset-") else emptyMap()
            connection = PodcastApiClient.openConnection(episode.audioUrl, headers)
            val code = connection.responseCode
            // The partial file is already whole.
            if (code == 416 && offset > 0) {
                downloadDao.upsert(row.copy(status = DownloadStatus.COMPLETED, totalBytes = offset))
                return
            }
            if (code !in 200..299) throw IOException("Download failed: HTTP $code")
            val append = code == HttpURLConnection.HTTP_PARTIAL
            var written = if (append) offset else 0L
            val length = connection.contentLengthLong
            val total = when {
                append -> connection.getHeaderField("Content-Range")?.substringAfterLast('/')?.toLongOrNull()
                    ?: if (length >= 0) offset + length else 0L
                length >= 0 -> length
                else -> 0L
            }
            row = row.copy(downloadedBytes = written, totalBytes = total)
            downloadDao.upsert(row)
            connection.inputStream.use { input ->
                FileOutputStream(file, append).use { output ->
                    val buffer = ByteArray(8192)
                    var sinceUpdate = 0L
                    while (true) {
                        currentCoroutineContext().ensureActive()
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                        written += count
                        sinceUpdate += count
                        if (sinceUpdate >= PROGRESS_STEP_BYTES) {
                            output.flush()
                            row = row.copy(downloadedBytes = written)
                            downloadDao.upsert(row)
                            sinceUpdate = 0L
                        }
                    }
                }
            }
            downloadDao.upsert(
                row.copy(
                    status = DownloadStatus.COMPLETED,
                    downloadedBytes = written,
                    totalBytes = if (total > 0) total else written
                )
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            downloadDao.upsert(row.copy(status = DownloadStatus.FAILED, downloadedBytes = file.length()))
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * `<dir>/<episodeId>.<ext>`: dir is the app's files/episodes, or the external files/episodes
     * when that location is chosen and mounted; ext comes from the URL, mp3 by default.
     */
    private fun fileFor(episode: PodcastRepository.Episode): File {
        val internal = File(context.filesDir, DIR_NAME)
        val dir = if (settingsManager.downloadLocation == DownloadLocation.EXTERNAL && isExternalStorageAvailable()) {
            context.getExternalFilesDir(null)?.let { File(it, DIR_NAME) } ?: internal
        } else {
            internal
        }
        val lastSegment = episode.audioUrl.substringBefore('?').substringBefore('#').substringAfterLast('/')
        val ext = lastSegment.substringAfterLast('.', "")
            .lowercase()
            .takeIf { it.isNotEmpty() && it.length <= 5 && it.all(Char::isLetterOrDigit) }
            ?: "mp3"
        val name = episode.id.replace(Regex("[^A-Za-z0-9._-]"), "_")
        return File(dir, "$name.$ext")
    }

    private companion object {
        const val DIR_NAME = "episodes"
        const val PROGRESS_STEP_BYTES = 64 * 1024L
    }
}
