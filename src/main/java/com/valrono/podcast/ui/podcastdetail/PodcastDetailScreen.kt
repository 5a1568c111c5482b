package com.valrono.podcast.ui.podcastdetail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.valrono.podcast.data.Podcast
import com.valrono.podcast.data.PodcastRepository.Episode
import com.valrono.podcast.data.download.Download
import com.valrono.podcast.ui.common.ArtworkLetter
import com.valrono.podcast.ui.common.DashedDivider
import com.valrono.podcast.ui.common.EpisodeRow

/**
 * One podcast: its header (title, author, description, "Refresh") and its episodes as given,
 * newest first, each with play and the download actions its state allows. A loader stands in for
 * the episodes while [isLoadingEpisodes].
 */
@Composable
fun PodcastDetailScreen(
    podcast: Podcast,
    episodes: List<Episode>,
    downloads: List<Download>,
    playbackPositions: Map<String, PlaybackPosition>,
    isLoadingEpisodes: Boolean,
    isBuffering: Boolean,
    currentEpisodeId: String?,
    onPlayClick: (Episode) -> Unit,
    onDownloadClick: (Episode) -> Unit,
    onDeleteClick: (Episode) -> Unit,
    onPauseDownloadClick: (Episode) -> Unit,
    onCancelDownloadClick: (Episode) -> Unit,
    onResumeDownloadClick: (Episode) -> Unit,
    onRefresh: () -> Unit,
    removeHorizontalDividers: Boolean
) {
    val downloadsById = downloads.associateBy { it.episodeId }
    LazyColumnMMD(modifier = Modifier.fillMaxSize()) {
        item { PodcastHeader(podcast, isLoadingEpisodes, onRefresh) }
        if (!removeHorizontalDividers) item { DashedDivider() }

        if (isLoadingEpisodes) {
            item {
                Box(Modifier.fillMaxWidth().padding(24.dp), Alignment.Center) {
                    CircularProgressIndicatorMMD()
                }
            }
        }
        when {
            episodes.isEmpty() && isLoadingEpisodes -> Unit
            episodes.isEmpty() -> item {
                TextMMD(
                    text = "No episodes",
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            else -> items(episodes.size) { index ->
                val episode = episodes[index]
                EpisodeRow(
                    episode = episode,
                    download = downloadsById[episode.id],
                    playbackPosition = playbackPositions[episode.id],
                    isCurrent = episode.id == currentEpisodeId,
                    isBuffering = isBuffering,
                    onPlay = { onPlayClick(episode) },
                    onDownload = { onDownloadClick(episode) },
                    onPauseDownload = { onPauseDownloadClick(episode) },
                    onResumeDownload = { onResumeDownloadClick(episode) },
                    onCancelDownload = { onCancelDownloadClick(episode) },
                    onDelete = { onDeleteClick(episode) }
                )
                if (!removeHorizontalDividers) DashedDivider(Modifier.padding(start = 16.dp))
            }
        }
    }
}

/** Artwork letter, title, author, a description that expands on tap, and the Refresh button. */
@Composable
private fun PodcastHeader(podcast: Podcast, isLoadingEpisodes: Boolean, onRefresh: () -> Unit) {
    var expanded by remember(podcast.id) { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ArtworkLetter(podcast.title, size = 72.dp)
            Column(modifier = Modifier.weight(1f).padding(start = 16.dp)) {
                TextMMD(
                    text = podcast.title,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis
                )
                if (podcast.author.isNotBlank()) {
                    TextMMD(
                        text = podcast.author,
                        fontSize = 14.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
        if (podcast.description.isNotBlank()) {
            TextMMD(
                text = podcast.description,
                modifier = Modifier.padding(top = 12.dp).clickable { expanded = !expanded },
                fontSize = 14.sp,
                maxLines = if (expanded) Int.MAX_VALUE else 4,
                overflow = TextOverflow.Ellipsis
            )
        }
        // Disabled while a load runs, so one tap doesn't queue a second fetch.
        OutlinedButtonMMD(
            onClick = onRefresh,
            modifier = Modifier.padding(top = 12.dp),
            enabled = !isLoadingEpisodes
        ) {
            Icon(Icons.Filled.Refresh, contentDescription = null, modifier = Modifier.size(18.dp))
            Text("Refresh", modifier = Modifier.padding(start = 8.dp))
        }
    }
}
