/*
 * Shows one podcast as a single scrolling list: a header item with artwork letter, title, author,
 * expandable description and a Refresh button, then its episode rows. Downloads and saved
 * positions are matched to rows by episode id. A tap-to-expand flag for the description is kept
 * across recompositions and reset when the podcast id changes. Refresh is disabled while episodes
 * load.
 */
package com.valrono.podcast.ui.podcastdetail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calralin.mmd.components.buttons.OutlinedButtonMMD
import com.calralin.mmd.components.lazy.LazyColumnMMD
import com.calralin.mmd.components.text.TextMMD
import com.valrono.podcast.data.PlaybackPosition
import com.valrono.podcast.data.Podcast
import com.valrono.podcast.data.PodcastRepository.Episode
import com.valrono.podcast.data.download.Download
import com.valrono.podcast.ui.common.ArtworkLetter
import com.valrono.podcast.ui.common.DashedDivider
import com.valrono.podcast.ui.common.EmptyStateText
import com.valrono.podcast.ui.common.EpisodeRow

/** One podcast: its header with "Refresh", then its episodes (a spinner above while loading). */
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
    // Builds an id-to-download map once, so each row's lookup is direct. If two downloads share an
    // episode id, the last one wins.
    val downloadsById = downloads.associateBy { it.episodeId }
    // Keying on the podcast id collapses the description again when another podcast is shown.
    // Plain remember does not keep the flag across a configuration change.
    var expanded by remember(podcast.id) { mutableStateOf(false) }
    LazyColumnMMD(Modifier.fillMaxSize()) {
        // The header is the first lazy item, so it scrolls away with the episodes.
        item {
            Column(Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ArtworkLetter(podcast.title, 72.dp)
                    Column(Modifier.padding(start = 16.dp)) {
                        TextMMD(
                            podcast.title,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 3,
                            overflow = TextOverflow.Ellipsis
                        )
                        if (podcast.author.isNotBlank()) {
                            val color = MaterialTheme.colorScheme.onSurfaceVariant
                            TextMMD(podcast.author, color = color, fontSize = 14.sp)
                        }
                    }
                }
                // Tapping the description switches between four lines with an ellipsis and no
                // limit.
                if (podcast.description.isNotBlank()) {
                    TextMMD(
                        podcast.description,
                        Modifier.padding(top = 12.dp).clickable { expanded = !expanded },
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = if (expanded) Int.MAX_VALUE else 4
                    )
                }
                // Disabled while a load runs, so one tap doesn't queue a second fetch.
                OutlinedButtonMMD(onRefresh, Modifier.padding(top = 12.dp), !isLoadingEpisodes) {
                    Icon(Icons.Filled.Refresh, null, Modifier.size(18.dp))
                    Text("Refresh", Modifier.padding(start = 8.dp))
                }
            }
            // This divider spans the full width, unlike the inset dividers under the rows.
            if (!removeHorizontalDividers) DashedDivider()
        }
        // The item shows a spinner while loading, even above episodes already listed, and shows
        // "No episodes" only when loading has finished with an empty list.
        if (isLoadingEpisodes || episodes.isEmpty()) item { EmptyStateText("No episodes", isLoadingEpisodes) }
        // The podcast title is left off because every row belongs to this podcast. With no
        // onTogglePause passed, the current row's Play still calls onPlayClick.
        items(episodes) { episode ->
            EpisodeRow(
                episode,
                !removeHorizontalDividers,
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
        }
    }
}
