package com.valrono.podcast.ui.latest

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calralin.mmd.components.buttons.OutlinedButtonMMD
import com.calralin.mmd.components.lazy.LazyColumnMMD
import com.calralin.mmd.components.progress_indicator.CircularProgressIndicatorMMD
import com.calralin.mmd.components.text.TextMMD
import com.valrono.podcast.data.PlaybackPosition
import com.valrono.podcast.data.PodcastRepository.Episode
import com.valrono.podcast.data.download.Download
import com.valrono.podcast.ui.common.DashedDivider
import com.valrono.podcast.ui.common.EmptyStateText
import com.valrono.podcast.ui.common.EpisodeRow

/**
 * The newest episodes of the followed podcasts. Play on a row starts playback from that episode
 * ([onStartFrom]); the current episode's button and the "Play/Pause" of the header toggle it
 * ([onTogglePause]); "Play next" goes on to the next episode ([onPlayNext]).
 *
 * [isPlaying] is optional: without it the toggle is labelled "Play/Pause".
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
    when {
        !hasSubscriptions -> EmptyStateText("Follow podcasts to see their latest episodes")
        episodes.isEmpty() && isLoading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
            CircularProgressIndicatorMMD()
        }
        episodes.isEmpty() -> EmptyStateText("No episodes yet")
        else -> {
            val downloadsById = downloadedEpisodes.associateBy { it.episodeId }
            LazyColumnMMD(modifier = Modifier.fillMaxSize()) {
                if (isLoading) {
                    item { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
                }
                if (currentEpisodeId != null) {
                    item {
                        NowPlayingHeader(
                            title = episodes.firstOrNull { it.id == currentEpisodeId }?.title,
                            isBuffering = isEpisodeBuffering,
                            isPlaying = isPlaying,
                            onTogglePause = onTogglePause,
                            onPlayNext = onPlayNext
                        )
                    }
                }
                items(episodes.size) { index ->
                    val episode = episodes[index]
                    EpisodeRow(
                        episode = episode,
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
                    // The caller passes the remove-dividers setting under this name.
                    if (!showHorizontalDividers) DashedDivider(Modifier.padding(start = 16.dp))
                }
            }
        }
    }
}

/** The current episode's title with its Play/Pause and "Play next" buttons. */
@Composable
private fun NowPlayingHeader(
    title: String?,
    isBuffering: Boolean,
    isPlaying: Boolean?,
    onTogglePause: () -> Unit,
    onPlayNext: () -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        TextMMD(
            text = if (isBuffering) "Buffering…" else "Now playing",
            fontSize = 12.sp,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold
        )
        if (title != null) {
            TextMMD(text = title, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            OutlinedButtonMMD(onClick = onTogglePause) {
                Text(
                    when (isPlaying) {
                        true -> "Pause"
                        false -> "Play"
                        null -> "Play/Pause"
                    }
                )
            }
            OutlinedButtonMMD(onClick = onPlayNext) { Text("Play next") }
        }
    }
}
