package com.valrono.podcast.ui.downloads

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calralin.mmd.components.lazy.LazyColumnMMD
import com.valrono.podcast.data.PlaybackPosition
import com.valrono.podcast.data.PodcastRepository.Episode
import com.valrono.podcast.data.download.Download
import com.valrono.podcast.data.download.DownloadStatus
import com.valrono.podcast.ui.common.DashedDivider
import com.valrono.podcast.ui.common.EmptyStateText
import com.valrono.podcast.ui.common.EpisodeRow

/**
 * Every download in the order given: its episode, podcast, state and progress. Completed ones can
 * be played and deleted; running ones paused or cancelled; paused ones resumed or cancelled.
 */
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
    if (downloads.isEmpty()) {
        EmptyStateText("No downloads")
        return
    }
    LazyColumnMMD(modifier = Modifier.fillMaxSize()) {
        items(downloads.size) { index ->
            val download = downloads[index]
            val episode = download.episode
            EpisodeRow(
                episode = episode,
                showPodcastTitle = true,
                download = download,
                playbackPosition = playbackPositions[episode.id],
                isCurrent = episode.id == currentEpisodeId,
                isBuffering = isBuffering,
                // Only a finished file can be played from here.
                onPlay = if (download.status == DownloadStatus.COMPLETED) {
                    { onPlayClick(episode) }
                } else {
                    null
                },
                onPauseDownload = { onPauseClick(episode) },
                onResumeDownload = { onResumeClick(episode) },
                onCancelDownload = { onCancelClick(episode) },
                onDelete = { onDeleteClick(episode) }
            )
            if (!removeHorizontalDividers) DashedDivider(Modifier.padding(start = 16.dp))
        }
    }
}
