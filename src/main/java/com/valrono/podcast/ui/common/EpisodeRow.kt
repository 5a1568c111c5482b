package com.valrono.podcast.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calralin.mmd.components.text.TextMMD
import com.valrono.podcast.data.PlaybackPosition
import com.valrono.podcast.data.PodcastRepository.Episode
import com.valrono.podcast.data.download.Download
import com.valrono.podcast.data.download.DownloadStatus
import java.text.DateFormat
import java.util.Date

/**
 * One episode in a list, shared by the Latest, podcast detail and Downloads screens.
 *
 * Shows the title, the podcast title (when [showPodcastTitle]), date and duration, how far it was
 * played, a "Playing"/"Buffering…" marker when [isCurrent], and the state of its [download].
 * Each action button is shown only when its callback is given and the download state calls for
 * it; every button carries a content description ("Play", "Download", "Pause download",
 * "Resume download", "Retry download", "Cancel download", "Delete").
 *
 * For the current episode, [onTogglePause] (when given) replaces [onPlay]; its label follows
 * [isPlaying], or reads "Play/Pause" when the caller doesn't know whether it plays.
 */
@Composable
fun EpisodeRow(
    episode: Episode,
    modifier: Modifier = Modifier,
    showPodcastTitle: Boolean = false,
    download: Download? = null,
    playbackPosition: PlaybackPosition? = null,
    isCurrent: Boolean = false,
    isBuffering: Boolean = false,
    isPlaying: Boolean? = null,
    onPlay: (() -> Unit)? = null,
    onTogglePause: (() -> Unit)? = null,
    onDownload: (() -> Unit)? = null,
    onPauseDownload: (() -> Unit)? = null,
    onResumeDownload: (() -> Unit)? = null,
    onCancelDownload: (() -> Unit)? = null,
    onDelete: (() -> Unit)? = null
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp)
    ) {
        if (isCurrent) {
            TextMMD(
                text = if (isBuffering) "Buffering…" else "Playing",
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold
            )
        }
        TextMMD(
            text = episode.title,
            fontSize = 16.sp,
            fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        val meta = listOfNotNull(
            episode.podcastTitle.takeIf { showPodcastTitle && it.isNotBlank() },
            episode.publishDateMillis.takeIf { it > 0 }?.let { formatEpisodeDate(it) },
            episode.durationMs.takeIf { it > 0 }?.let { formatEpisodeTime(it) }
        )
        if (meta.isNotEmpty()) {
            TextMMD(
                text = meta.joinToString(" · "),
                fontSize = 13.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        // Progress texts on the left, buttons on the right, so a row needs one line for both.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f).padding(end = 8.dp)) {
                PlayedProgress(playbackPosition, episode.durationMs)
                if (download != null) DownloadProgress(download)
            }
            if (isCurrent && onTogglePause != null) {
                when (isPlaying) {
                    true -> ActionButton(Icons.Filled.Pause, "Pause", onTogglePause)
                    false -> ActionButton(Icons.Filled.PlayArrow, "Play", onTogglePause)
                    null -> ActionButton(Icons.Filled.PlayArrow, "Play/Pause", onTogglePause)
                }
            } else if (onPlay != null) {
                ActionButton(Icons.Filled.PlayArrow, "Play", onPlay)
            }
            DownloadActions(download, onDownload, onPauseDownload, onResumeDownload, onCancelDownload, onDelete)
        }
    }
}

/** The download buttons that the state of [download] calls for; none without a callback. */
@Composable
private fun DownloadActions(
    download: Download?,
    onDownload: (() -> Unit)?,
    onPauseDownload: (() -> Unit)?,
    onResumeDownload: (() -> Unit)?,
    onCancelDownload: (() -> Unit)?,
    onDelete: (() -> Unit)?
) {
    when (download?.status) {
        null -> onDownload?.let { ActionButton(Icons.Filled.Download, "Download", it) }
        DownloadStatus.DOWNLOADING -> {
            onPauseDownload?.let { ActionButton(Icons.Filled.PauseCircle, "Pause download", it) }
            onCancelDownload?.let { ActionButton(Icons.Filled.Close, "Cancel download", it) }
        }
        DownloadStatus.PAUSED -> {
            onResumeDownload?.let { ActionButton(Icons.Filled.PlayCircle, "Resume download", it) }
            onCancelDownload?.let { ActionButton(Icons.Filled.Close, "Cancel download", it) }
        }
        DownloadStatus.COMPLETED -> onDelete?.let { ActionButton(Icons.Filled.Delete, "Delete", it) }
        DownloadStatus.FAILED -> {
            // A failed download is retried by resuming it, or by starting it again where the
            // screen has no resume.
            (onResumeDownload ?: onDownload)?.let { ActionButton(Icons.Filled.Replay, "Retry download", it) }
            onCancelDownload?.let { ActionButton(Icons.Filled.Close, "Cancel download", it) }
        }
    }
}

/** "Played 3:12 of 10:00" with a thin bar, when the episode was started. */
@Composable
private fun PlayedProgress(position: PlaybackPosition?, episodeDurationMs: Long) {
    if (position == null || position.positionMs <= 0) return
    val durationMs = if (position.durationMs > 0) position.durationMs else episodeDurationMs
    val text = if (durationMs > 0) {
        "Played ${formatEpisodeTime(position.positionMs)} of ${formatEpisodeTime(durationMs)}"
    } else {
        "Played ${formatEpisodeTime(position.positionMs)}"
    }
    TextMMD(text = text, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    if (durationMs > 0) {
        val fraction = (position.positionMs.toFloat() / durationMs).coerceIn(0f, 1f)
        LinearProgressIndicator(
            progress = { fraction },
            modifier = Modifier.fillMaxWidth().padding(top = 2.dp).height(2.dp),
            drawStopIndicator = {}
        )
    }
}

/** The download's state in words, with a bar while it is not complete. */
@Composable
private fun DownloadProgress(download: Download) {
    val percent = (download.progress * 100).toInt()
    // The size is unknown until the server answers; the bar runs indeterminate meanwhile.
    val sizeKnown = download.totalBytes > 0
    val text = when (download.status) {
        DownloadStatus.DOWNLOADING -> if (sizeKnown) "Downloading $percent%" else "Downloading"
        DownloadStatus.PAUSED -> if (sizeKnown) "Paused $percent%" else "Paused"
        DownloadStatus.COMPLETED -> "Downloaded"
        DownloadStatus.FAILED -> "Failed"
    }
    TextMMD(
        text = text,
        modifier = Modifier.padding(top = 4.dp),
        fontSize = 12.sp,
        color = if (download.status == DownloadStatus.FAILED) {
            MaterialTheme.colorScheme.error
        } else {
            MaterialTheme.colorScheme.primary
        }
    )
    if (download.status != DownloadStatus.COMPLETED) {
        val barModifier = Modifier.fillMaxWidth().padding(top = 2.dp)
        if (download.status == DownloadStatus.DOWNLOADING && !sizeKnown) {
            LinearProgressIndicator(modifier = barModifier)
        } else {
            LinearProgressIndicator(progress = { download.progress }, modifier = barModifier)
        }
    }
}

/** An icon button whose content description is its name for taps and screen readers. */
@Composable
private fun ActionButton(icon: ImageVector, description: String, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(imageVector = icon, contentDescription = description)
    }
}

/** A short text in the middle of the screen, for a list's empty state. */
@Composable
fun EmptyStateText(text: String, modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize().padding(32.dp), Alignment.Center) {
        TextMMD(
            text = text,
            fontSize = 16.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Stand-in for podcast artwork (no image loading here): a rounded box with the first letter of
 * [title].
 */
@Composable
fun ArtworkLetter(title: String, modifier: Modifier = Modifier, size: Dp = 48.dp) {
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.primaryContainer),
        contentAlignment = Alignment.Center
    ) {
        TextMMD(
            text = title.trim().take(1).uppercase().ifEmpty { "?" },
            fontSize = (size.value * 0.45f).sp,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            fontWeight = FontWeight.Bold
        )
    }
}

/** Formats milliseconds as "m:ss", or "h:mm:ss" from an hour on. */
internal fun formatEpisodeTime(ms: Long): String {
    val totalSeconds = ms / 1000
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    return if (hours > 0) {
        "%d:%02d:%02d".format(hours, minutes, seconds)
    } else {
        "%d:%02d".format(minutes, seconds)
    }
}

/** The publish date in the device locale's medium form, e.g. "Mar 4, 2025". */
internal fun formatEpisodeDate(millis: Long): String =
    DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(millis))
