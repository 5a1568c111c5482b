/*
 * Lists every download, each as an EpisodeRow with the podcast title shown. Each row's callbacks
 * pass the download's episode back to the caller. The current episode and the saved playback
 * positions are looked up by episode id for each row.
 */
package com.valrono.podcast.ui.downloads

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.calralin.mmd.components.lazy.LazyColumnMMD
import com.valrono.podcast.data.PlaybackPosition
import com.valrono.podcast.data.PodcastRepository.Episode
import com.valrono.podcast.data.download.Download
import com.valrono.podcast.data.download.DownloadStatus
import com.valrono.podcast.ui.common.EmptyStateText
import com.valrono.podcast.ui.common.EpisodeRow

/** Every download in the order given, with the play and download actions its state allows. */
@Composable
fun DownloadsScreen(
    downloads: List<Download>,
    playbackPositions: Map<String, PlaybackPosition>,
    currentEpisodeId: String?,
    isBuffering: Boolean,
    onPlayClick: (Episode) -> Unit,
    onDeleteClick: (Episode) -> Unit,
    onPauseClick: (Episode) -> Unit,
    onCancelClick: (Episode) -> Unit,
    onResumeClick: (Episode) -> Unit,
    removeHorizontalDividers: Boolean
) {
    // With no downloads, the empty-state text replaces the list. Returning it ends the function,
    // so no list is built.
    if (downloads.isEmpty()) return EmptyStateText("No downloads")
    LazyColumnMMD(Modifier.fillMaxSize()) {
        items(downloads) { download ->
            val episode = download.episode
            // No onTogglePause or isPlaying is passed, so even the current row shows plain Play,
            // and only for a completed file. Every row has a download, so the null-status Download
            // button never appears. A failed download's retry uses onResumeClick.
            EpisodeRow(
                episode,
                !removeHorizontalDividers,
                showPodcastTitle = true,
                download = download,
                playbackPosition = playbackPositions[episode.id],
                isCurrent = episode.id == currentEpisodeId,
                isBuffering = isBuffering,
                // Only a finished file can be played from here.
                onPlay = { onPlayClick(episode) }.takeIf { download.status == DownloadStatus.COMPLETED },
                onPauseDownload = { onPauseClick(episode) },
                onResumeDownload = { onResumeClick(episode) },
                onCancelDownload = { onCancelClick(episode) },
                onDelete = { onDeleteClick(episode) }
            )
        }
    }
}
