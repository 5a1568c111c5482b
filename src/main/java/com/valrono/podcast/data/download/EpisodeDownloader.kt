package com.valrono.podcast.data.download

import android.content.Context
import android.os.Environment
import com.valrono.podcast.api.PodcastApiClient
import com.valrono.podcast.data.DownloadLocation
import com.valrono.podcast.data.PodcastRepository.Episode
import com.valrono.podcast.data.SettingsManager
import com.valrono.podcast.data.download.DownloadStatus.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection

/**
 * Downloads episodes' audio to the chosen location, keeping each one's progress and state in the
 * database: download, pause (keeps the partial file), resume (continues it), cancel and delete.
 */
class EpisodeDownloader(
    private val context: Context,
    private val downloadDao: DownloadDao,
    private val settingsManager: SettingsManager,
    private val scope: CoroutineScope
) {
    // The latest step of each episode, and whether it is a transfer. Each step waits for the one
    // before it, so a pause or cancel never races the transfer it stops.
    private val steps = HashMap<String, Pair<Job, Boolean>>()

    /** Starts downloading [episode] from the beginning, unless it is downloading already. */
    fun download(episode: Episode) = startTransfer(episode.id) { transfer(episode, fileFor(episode), 0L) }

    /** Stops the download of [episodeId] and marks it PAUSED, keeping the partial file. */
    fun pause(episodeId: String) {
        stop(episodeId) { row -> row?.let { markPaused(it) } }
    }

    /** Continues a paused or failed download from its partial file. */
    fun resume(episodeId: String) = startTransfer(episodeId) {
        val row = downloadDao.get(episodeId)
        if (row != null && row.status != COMPLETED) transfer(row.episode, File(row.filePath), File(row.filePath).length())
    }

    /** Stops the download of [episodeId] and removes its file and row. */
    fun cancel(episodeId: String) {
        remove(episodeId)
    }

    /** Removes a downloaded episode's file and row (stopping it first if it still runs). */
    suspend fun delete(episodeId: String) = remove(episodeId).join()

    /** Marks PAUSED the rows that an earlier run of the app left DOWNLOADING; call it once at start. */
    fun pauseInterrupted() {
        scope.launch(Dispatchers.IO) {
            downloadDao.getAll().first().filter { synchronized(steps) { it.episodeId !in steps } }.forEach { markPaused(it) }
        }
    }

    /** Whether external storage is mounted and so can be chosen. */
    fun isExternalStorageAvailable(): Boolean =
        Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    private fun startTransfer(episodeId: String, block: suspend () -> Unit) = synchronized(steps) {
        if (steps[episodeId]?.let { it.second && it.first.isActive } != true) enqueue(episodeId, true, block)
        Unit
    }

    /** Cancels the running transfer of [episodeId], if any, then runs [block] with its row. */
    private fun stop(episodeId: String, block: suspend (Download?) -> Unit) = synchronized(steps) {
        steps[episodeId]?.let { (job, isTransfer) -> if (isTransfer) job.cancel() }
        enqueue(episodeId, false) { block(downloadDao.get(episodeId)) }
    }

    private fun remove(episodeId: String) = stop(episodeId) { row ->
        row?.let { File(it.filePath).delete() }
        downloadDao.delete(episodeId)
    }

    private suspend fun markPaused(row: Download) {
        if (row.status == DOWNLOADING) downloadDao.upsert(row.copy(status = PAUSED, downloadedBytes = File(row.filePath).length()))
    }

    // Launches [block] once the episode's previous step has ended. Call it in synchronized(steps).
    private fun enqueue(episodeId: String, isTransfer: Boolean, block: suspend () -> Unit): Job {
        val previous = steps[episodeId]?.first
        val job = scope.launch(Dispatchers.IO) {
            previous?.join()
            block()
        }
        steps[episodeId] = job to isTransfer
        job.invokeOnCompletion { synchronized(steps) { if (steps[episodeId]?.first === job) steps.remove(episodeId) } }
        return job
    }

    // Streams the audio into [file] from [offset] (a Range request; a 200 answer sends it all again,
    // so the file starts over). A failure marks the row FAILED; a pause or cancel leaves it to them.
    private suspend fun transfer(episode: Episode, file: File, offset: Long) {
        file.parentFile?.mkdirs()
        if (offset == 0L) file.delete()
        val known = downloadDao.get(episode.id)?.totalBytes ?: 0L
        var row = Download(episode.id, episode, file.absolutePath, DOWNLOADING, offset, known)
        downloadDao.upsert(row)
        var connection: HttpURLConnection? = null
        try {
            val range = if (offset > 0) mapOf("Range" to "bytes=$offset-") else emptyMap()
            connection = PodcastApiClient.openConnection(episode.audioUrl, range)
            val code = connection.responseCode
            // 416: the partial file is whole already.
            if (code == 416 && offset > 0) return downloadDao.upsert(row.copy(status = COMPLETED, totalBytes = offset))
            check(code in 200..299) { "Download failed: HTTP $code" }
            val append = code == 206
            var written = if (append) offset else 0L
            val length = connection.contentLengthLong
            row = row.copy(downloadedBytes = written, totalBytes = if (length >= 0) written + length else 0L)
            downloadDao.upsert(row)
            connection.inputStream.use { input ->
                FileOutputStream(file, append).use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        currentCoroutineContext().ensureActive()
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                        written += count
                        // Progress about every 64 KB.
                        if (written - row.downloadedBytes >= 65536) {
                            output.flush()
                            row = row.copy(downloadedBytes = written)
                            downloadDao.upsert(row)
                        }
                    }
                }
            }
            downloadDao.upsert(row.copy(status = COMPLETED, downloadedBytes = written, totalBytes = row.totalBytes.takeIf { it > 0 } ?: written))
        } catch (e: Exception) {
            currentCoroutineContext().ensureActive() // a pause or cancel: not a failure
            downloadDao.upsert(row.copy(status = FAILED, downloadedBytes = file.length()))
        } finally {
            connection?.disconnect()
        }
    }

    // files/episodes/<episodeId>.<ext from the URL, else mp3>, external when chosen and mounted.
    private fun fileFor(episode: Episode): File {
        val external = settingsManager.downloadLocation == DownloadLocation.EXTERNAL && isExternalStorageAvailable()
        val dir = File((if (external) context.getExternalFilesDir(null) else null) ?: context.filesDir, "episodes")
        val ext = episode.audioUrl.substringBefore('?').substringBefore('#').substringAfterLast('/')
            .substringAfterLast('.', "").lowercase().takeIf { it.length in 1..5 && it.all(Char::isLetterOrDigit) }
        return File(dir, episode.id.replace(Regex("[^A-Za-z0-9._-]"), "_") + "." + (ext ?: "mp3"))
    }
}
