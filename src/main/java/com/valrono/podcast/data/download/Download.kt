package com.valrono.podcast.data.download

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.valrono.podcast.data.PodcastRepository

/** The states a download passes through. */
enum class DownloadStatus {
    DOWNLOADING,
    PAUSED,
    COMPLETED,
    FAILED
}

/**
 * One episode's download: its file, how many bytes are written, and its state.
 */
@Entity(tableName = "downloads")
data class Download(
    @PrimaryKey val episodeId: String,
    @Embedded(prefix = "episode_") val episode: PodcastRepository.Episode,
    val filePath: String,
    val status: DownloadStatus,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 0L
) {
    /** Fraction written, 0 to 1; 0 while the size is unknown. */
    val progress: Float
        get() = if (totalBytes > 0) (downloadedBytes.toFloat() / totalBytes).coerceIn(0f, 1f) else 0f
}
