package com.valrono.podcast.data.download

import android.content.Context
import android.os.Environment
import com.valrono.podcast.api.PodcastApiClient
import com.valrono.podcast.data.DownloadLocation
import com.valrono.podcast.data.PodcastRepository.Episode
import com.valrono.podcast.data.SettingsManager
import com.valrono.podcast.data.download.DownloadStatus.*
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.first
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection

/** Downloads episodes to the chosen location, keeping progress and state in the database. */
class EpisodeDownloader(
    private val context: Context,
    private val downloadDao: DownloadDao,
    private val settingsManager: SettingsManager,
    private val scope: CoroutineScope
) {
    // Each episode's latest step and whether it is a transfer.
    private val steps = HashMap<String, Pair<Job, Boolean>>()

    /** Downloads [episode] from the start, unless it is downloading already. */
    fun download(episode: Episode) {
        step(episode.id, true) {
            val file = fileFor(episode).apply { delete() }
            transfer(Download(episode.id, episode, file.absolutePath, DOWNLOADING))
        }
    }

    /** Stops a download and marks it PAUSED, keeping its partial file. */
    fun pause(episodeId: String) {
        step(episodeId, false) { downloadDao.get(episodeId)?.let { markPaused(it) } }
    }

    /** Continues a paused or failed download from its file. */
    fun resume(episodeId: String) {
        step(episodeId, true) { downloadDao.get(episodeId)?.takeIf { it.status != COMPLETED }?.let { transfer(it) } }
    }

    /** Stops a download and removes its file and row. */
    fun cancel(episodeId: String) {
        remove(episodeId)
    }

    /** [cancel], returning once the file and row are gone. */
    suspend fun delete(episodeId: String) = remove(episodeId).join()

    /** Marks PAUSED what an earlier run left DOWNLOADING; call it once at start. */
    fun pauseInterrupted() {
        scope.launch(Dispatchers.IO) {
            downloadDao.getAll().first().filter { synchronized(steps) { it.episodeId !in steps } }.forEach { markPaused(it) }
        }
    }

    /** Whether external storage is mounted and so can be chosen. */
    fun isExternalStorageAvailable(): Boolean =
        Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    private fun remove(episodeId: String) = step(episodeId, false) {
        downloadDao.get(episodeId)?.let { File(it.filePath).delete() }
        downloadDao.delete(episodeId)
    }

    private suspend fun markPaused(row: Download) {
        if (row.status == DOWNLOADING) downloadDao.upsert(row.copy(status = PAUSED, downloadedBytes = File(row.filePath).length()))
    }

    // Runs [block] after the episode's previous step, so a pause or cancel never races the transfer
    // it stops. A running transfer makes a new one needless; any other step stops it.
    private fun step(episodeId: String, isTransfer: Boolean, block: suspend () -> Unit): Job = synchronized(steps) {
        val (previous, wasTransfer) = steps[episodeId] ?: (null to false)
        if (wasTransfer && !isTransfer) previous?.cancel()
        if (wasTransfer && isTransfer && previous?.isActive == true) return previous
        scope.launch(Dispatchers.IO) {
            previous?.join()
            block()
        }.also { steps[episodeId] = it to isTransfer }
    }

    // Appends the audio to the row's file by a Range request; a 200 answer starts over.
    private suspend fun transfer(start: Download) {
        val file = File(start.filePath).apply { parentFile?.mkdirs() }
        val offset = file.length()
        var row = start
        suspend fun save(status: DownloadStatus, total: Long = row.totalBytes) =
            downloadDao.upsert(row.copy(status = status, downloadedBytes = file.length(), totalBytes = total).also { row = it })
        save(DOWNLOADING)
        var connection: HttpURLConnection? = null
        try {
            val range = if (offset > 0) mapOf("Range" to "bytes=$offset-") else emptyMap()
            connection = PodcastApiClient.openConnection(row.episode.audioUrl, range)
            val code = connection.responseCode
            // 416: the file is whole already.
            if (code == 416 && offset > 0) return save(COMPLETED, offset)
            check(code in 200..299)
            val length = connection.contentLengthLong
            connection.inputStream.use { input ->
                FileOutputStream(file, code == 206).use { output ->
                    save(DOWNLOADING, if (length >= 0) file.length() + length else 0L)
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        yield()
                        val count = input.read(buffer).takeIf { it >= 0 } ?: break
                        output.write(buffer, 0, count)
                        if (file.length() - row.downloadedBytes >= 65536) save(DOWNLOADING)
                    }
                }
            }
            check(file.length() >= row.totalBytes) // a cut stream may end quietly
            save(COMPLETED, file.length())
        } catch (e: Exception) {
            yield() // like the loop's: rethrows for a pause or cancel
            save(FAILED)
        } finally {
            connection?.disconnect()
        }
    }

    // files/episodes/<id>.<URL's extension or mp3>, external when chosen and mounted.
    private fun fileFor(episode: Episode): File {
        val external = settingsManager.downloadLocation == DownloadLocation.EXTERNAL && isExternalStorageAvailable()
        val dir = File((if (external) context.getExternalFilesDir(null) else null) ?: context.filesDir, "episodes")
        val ext = Regex("\\.([A-Za-z0-9]{1,5})$").find(episode.audioUrl.substringBefore('?').substringBefore('#'))
        return File(dir, episode.id + "." + (ext?.groupValues?.get(1)?.lowercase() ?: "mp3"))
    }
}
