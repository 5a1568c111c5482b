/*
 * Shows the newest episodes, or an empty state when nothing is followed or nothing has loaded. A
 * loading bar, then a now-playing header with play/pause and "Play next" when an episode is
 * current, come before the episode rows. Downloads are matched to rows by episode id. Rows here
 * get start, toggle, download, cancel and delete callbacks, but no pause or resume for downloads.
 */
package com.valrono.podcast.ui.latest

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calralin.mmd.components.buttons.OutlinedButtonMMD
import com.calralin.mmd.components.lazy.LazyColumnMMD
import com.calralin.mmd.components.text.TextMMD
import com.valrono.podcast.data.PlaybackPosition
import com.valrono.podcast.data.PodcastRepository.Episode
import com.valrono.podcast.data.download.Download
import com.valrono.podcast.ui.common.EmptyStateText
import com.valrono.podcast.ui.common.EpisodeRow
import com.valrono.podcast.ui.common.playPauseLabel

/**
 * The newest episodes of the followed podcasts. A row's Play starts from it ([onStartFrom]); the
 * current row's button and the header's toggle it ([onTogglePause]); "Play next" calls [onPlayNext].
 */
@Composable
fun LatestEpisodesScreen(
    episodes: List<Episode>,
    downloadedEpisodes: List<Download>,
    playbackPositions: Map<String, PlaybackPosition>,
    hasSubscriptions: Boolean,
    isLoading: Boolean,
    currentEpisodeId: String?,
    isEpisodeBuffering: Boolean,
    onPlayNext: () -> Unit,
    onTogglePause: () -> Unit,
    onStartFrom: (Episode) -> Unit,
    onCancelDownloadClick: (Episode) -> Unit,
    onDeleteClick: (Episode) -> Unit,
    onDownloadClick: (Episode) -> Unit,
    showHorizontalDividers: Boolean,
    isPlaying: Boolean? = null
) {
    // The subscription check comes first, so with nothing followed the loading state is never
    // shown.
    if (!hasSubscriptions) return EmptyStateText("Follow podcasts to see their latest episodes")
    // With no episodes yet, a running load shows a spinner instead of the text.
    if (episodes.isEmpty()) return EmptyStateText("No episodes yet", isLoading)
    // Builds an id-to-download map once, so each row's lookup is direct. If two downloads share an
    // episode id, the last one in the list wins.
    val downloadsById = downloadedEpisodes.associateBy { it.episodeId }
    LazyColumnMMD(Modifier.fillMaxSize()) {
        // While a reload runs over episodes already shown, a bar sits above the list instead of
        // replacing it.
        if (isLoading) item { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
        if (currentEpisodeId != null) item {
            Column(Modifier.padding(16.dp)) {
                TextMMD(
                    if (isEpisodeBuffering) "Buffering…" else "Now playing",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                // The title appears only when the current episode is in this list. Otherwise the
                // header shows just its status line and buttons.
                episodes.firstOrNull { it.id == currentEpisodeId }?.let {
                    TextMMD(it.title, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                Row(Modifier.padding(top = 8.dp), Arrangement.spacedBy(8.dp)) {
                    // The button label follows isPlaying, with "Play/Pause" when it is unknown.
                    OutlinedButtonMMD(onTogglePause) { Text(playPauseLabel(isPlaying)) }
                    OutlinedButtonMMD(onPlayNext) { Text("Play next") }
                }
            }
        }
        // No pause or resume callback is passed, so a downloading or paused row shows no pause or
        // resume button. A failed row's retry falls back to onDownloadClick.
        items(episodes) { episode ->
            EpisodeRow(
                episode,
                showHorizontalDividers,
                showPodcastTitle = true,
                download = downloadsById[episode.id],
                playbackPosition = playbackPositions[episode.id],
                isCurrent = episode.id == currentEpisodeId,
                isBuffering = isEpisodeBuffering,
                isPlaying = isPlaying,
                onPlay = { onStartFrom(episode) },
                onTogglePause = onTogglePause,
                onDownload = { onDownloadClick(episode) },
                onCancelDownload = { onCancelDownloadClick(episode) },
                onDelete = { onDeleteClick(episode) }
            )
        }
    }
}
