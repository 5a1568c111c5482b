/*
 * Builds the shared list rows for episodes and podcasts, plus the list empty state, the letter
 * artwork and the time format they use. EpisodeRow stacks text lines over a row that holds the
 * progress column and the buttons. Private helpers draw the text lines, progress bars and icon
 * buttons. Action draws nothing for a null callback, so each screen picks its buttons by which
 * callbacks it passes. PodcastRow, ArtworkLetter and formatEpisodeTime are also used outside this
 * file.
 */
package com.valrono.podcast.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.*
import com.calralin.mmd.components.progress_indicator.CircularProgressIndicatorMMD
import com.calralin.mmd.components.text.TextMMD
import com.valrono.podcast.data.PlaybackPosition
import com.valrono.podcast.data.Podcast
import com.valrono.podcast.data.PodcastRepository.Episode
import com.valrono.podcast.data.download.Download
import com.valrono.podcast.data.download.DownloadStatus.*
import java.text.DateFormat

/**
 * One episode in a list (Latest, podcast detail, Downloads): titles, date, duration, played and
 * download progress, and one button per given callback that the download state allows. For the
 * current episode [onTogglePause] (when given) replaces [onPlay].
 */
@Composable
fun EpisodeRow(
    episode: Episode,
    divider: Boolean,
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
    val colors = MaterialTheme.colorScheme
    // Text and buttons sit inside 16dp side padding. The divider at the end is drawn outside this
    // column, so padding does not push it in.
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp)) {
        if (isCurrent) {
            // The status line appears only on the current episode's row, above its title.
            Line(if (isBuffering) "Buffering…" else "Playing", 12.sp, colors.primary, FontWeight.Bold)
        }
        // The current episode's title is bold. Any title may take up to two lines before it is cut
        // with an ellipsis.
        Line(episode.title, 16.sp, weight = if (isCurrent) FontWeight.Bold else FontWeight.Medium, maxLines = 2)
        // Each part is dropped when it is missing: the podcast title unless requested and not
        // blank, the date unless its millis are above zero, and the duration unless above zero.
        // The date uses the default locale's date format. For example, with showPodcastTitle false
        // and durationMs 0, only the date remains.
        val meta = listOfNotNull(
            episode.podcastTitle.takeIf { showPodcastTitle && it.isNotBlank() },
            episode.publishDateMillis.takeIf { it > 0 }?.let { DateFormat.getDateInstance().format(it) },
            episode.durationMs.takeIf { it > 0 }?.let { formatEpisodeTime(it) }
        )
        // If every part is missing, the line is skipped entirely, so no empty text takes up space.
        if (meta.isNotEmpty()) Line(meta.joinToString(" · "), 13.sp, colors.onSurfaceVariant)

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The progress column takes all width left over after the buttons, so the buttons stay
            // at the right edge.
            Column(Modifier.weight(1f).padding(end = 8.dp)) {
                // Nothing is shown for a null position or one at zero. The total prefers the saved
                // position's duration and falls back to the episode's. For example, 90,000 ms of
                // 1,800,000 ms gives "Played 1:30 of 30:00" and a bar at 0.05. coerceIn keeps the
                // bar between 0 and 1.
                playbackPosition?.takeIf { it.positionMs > 0 }?.let { p ->
                    val total = p.durationMs.takeIf { it > 0 } ?: episode.durationMs
                    val of = if (total > 0) " of ${formatEpisodeTime(total)}" else ""
                    Line("Played ${formatEpisodeTime(p.positionMs)}$of", 12.sp, colors.onSurfaceVariant)
                    if (total > 0) Bar((p.positionMs.toFloat() / total).coerceIn(0f, 1f))
                }
                if (download != null) {
                    // A percentage, with its leading space, appears only once the total size is
                    // known. For example, progress 0.42 gives " 42%", and toInt truncates 0.429 to
                    // 42 as well.
                    val percent = if (download.totalBytes > 0) " ${(download.progress * 100).toInt()}%" else ""
                    val status = download.status
                    Line(
                        when (status) {
                            DOWNLOADING -> "Downloading$percent"
                            PAUSED -> "Paused$percent"
                            COMPLETED -> "Downloaded"
                            FAILED -> "Failed"
                        },
                        12.sp,
                        if (status == FAILED) colors.error else colors.primary
                    )
                    // The size is unknown until the server answers; the bar runs indeterminate meanwhile.
                    if (status != COMPLETED) {
                        // Paused and failed downloads show a determinate bar at their stored
                        // progress. A completed download shows no bar at all.
                        Bar(download.progress.takeUnless { status == DOWNLOADING && percent.isEmpty() })
                    }
                }
            }
            // The toggle replaces Play only on the current row and only when a toggle callback is
            // passed. A null isPlaying shows the play icon with the "Play/Pause" label. Every
            // other row gets Play, which Action hides when onPlay is null.
            if (isCurrent && onTogglePause != null) {
                val icon = if (isPlaying == true) Icons.Filled.Pause else Icons.Filled.PlayArrow
                Action(icon, playPauseLabel(isPlaying), onTogglePause)
            } else {
                Action(Icons.Filled.PlayArrow, "Play", onPlay)
            }
            // A null status means there is no download yet, so the row offers Download. Each state
            // shows at most one button here, and it is hidden when that state's callback was not
            // passed.
            when (download?.status) {
                null -> Action(Icons.Filled.Download, "Download", onDownload)
                DOWNLOADING -> Action(Icons.Filled.PauseCircle, "Pause download", onPauseDownload)
                PAUSED -> Action(Icons.Filled.PlayCircle, "Resume download", onResumeDownload)
                COMPLETED -> Action(Icons.Filled.Delete, "Delete", onDelete)
                // Where the screen has no resume, a failed download is started again.
                FAILED -> Action(Icons.Filled.Replay, "Retry download", onResumeDownload ?: onDownload)
            }
            // Cancel appears for any unfinished download, including a failed one, but never for a
            // completed one.
            if (download != null && download.status != COMPLETED) {
                Action(Icons.Filled.Close, "Cancel download", onCancelDownload)
            }
        }
    }
    // The 16dp start inset lines the divider up with the row's text.
    if (divider) DashedDivider(Modifier.padding(start = 16.dp))
}

/** "Pause" or "Play" as [isPlaying] says, "Play/Pause" when it is unknown. */
fun playPauseLabel(isPlaying: Boolean?) = when (isPlaying) {
    true -> "Pause"
    false -> "Play"
    null -> "Play/Pause"
}

/** A clickable podcast row: letter artwork, title, author, then [extra] under them. */
@Composable
fun PodcastRow(
    podcast: Podcast,
    divider: Boolean,
    onClick: () -> Unit,
    extra: @Composable ColumnScope.() -> Unit = {}
) {
    // clickable comes before padding, so the touch area and its ripple cover the padding too.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        ArtworkLetter(podcast.title)
        Column(Modifier.weight(1f).padding(start = 16.dp)) {
            Line(podcast.title, 16.sp, weight = FontWeight.Medium, maxLines = 2)
            if (podcast.author.isNotBlank()) Line(podcast.author, 13.sp, MaterialTheme.colorScheme.onSurfaceVariant)
            extra()
        }
    }
    // The 80dp inset is 16dp padding plus 48dp artwork plus a 16dp gap, so the divider starts
    // under the text.
    if (divider) DashedDivider(Modifier.padding(start = 80.dp))
}

/** A list's empty state: a short centred [text], or a spinner while [loading]. */
@Composable
fun EmptyStateText(text: String, loading: Boolean = false) {
    // The spinner and the text are centred in whatever space the parent gives, with 32dp on every
    // side.
    Box(Modifier.fillMaxSize().padding(32.dp), Alignment.Center) {
        if (loading) {
            CircularProgressIndicatorMMD()
        } else {
            val color = MaterialTheme.colorScheme.onSurfaceVariant
            TextMMD(text, color = color, fontSize = 16.sp, textAlign = TextAlign.Center)
        }
    }
}

/** Stand-in for podcast artwork (no image loading here): the first letter of [title] in a box. */
@Composable
fun ArtworkLetter(title: String, size: Dp = 48.dp) {
    Box(
        Modifier.size(size).clip(RoundedCornerShape(8.dp)).background(MaterialTheme.colorScheme.primaryContainer),
        Alignment.Center
    ) {
        // Leading blanks are trimmed before the first character is taken, so "  radio hour" gives
        // "R". A blank or empty title shows "?".
        val letter = title.trim().take(1).uppercase().ifEmpty { "?" }
        // The letter is 45% of the box size: the default 48dp gives 21.6sp, and 72dp gives 32.4sp.
        Line(letter, (size.value * 0.45f).sp, MaterialTheme.colorScheme.onPrimaryContainer, FontWeight.Bold)
    }
}

/** Formats milliseconds as "m:ss", or "h:mm:ss" from an hour on. */
internal fun formatEpisodeTime(ms: Long): String {
    // Integer division drops any partial second. For example, 65,999 ms gives "1:05", and
    // 3,725,000 ms reaches the hour branch and gives "1:02:05".
    val s = ms / 1000
    return if (s < 3600) "%d:%02d".format(s / 60, s % 60) else "%d:%02d:%02d".format(s / 3600, s % 3600 / 60, s % 60)
}

/** A text cut with an ellipsis after [maxLines]. */
@Composable
private fun Line(
    text: String,
    size: TextUnit,
    color: Color = Color.Unspecified,
    weight: FontWeight? = null,
    maxLines: Int = 1
) = TextMMD(text, color = color, fontSize = size, fontWeight = weight, overflow = TextOverflow.Ellipsis, maxLines = maxLines)

/** A thin full-width bar, indeterminate when [progress] is null. */
@Composable
private fun Bar(progress: Float?) {
    val modifier = Modifier.fillMaxWidth().padding(top = 2.dp)
    // A null progress selects the indeterminate overload. Otherwise the value is passed through a
    // lambda, as this overload requires.
    if (progress == null) {
        LinearProgressIndicator(modifier = modifier)
    } else {
        LinearProgressIndicator({ progress }, modifier)
    }
}

/** An icon button named by [description]; nothing when [onClick] is null. */
@Composable
private fun Action(icon: ImageVector, description: String, onClick: (() -> Unit)?) {
    // Passing null hides the button entirely rather than showing it disabled.
    if (onClick != null) IconButton(onClick) { Icon(icon, description) }
}
