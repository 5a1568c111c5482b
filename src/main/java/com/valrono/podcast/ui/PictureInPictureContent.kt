package com.valrono.podcast.ui

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valrono.podcast.data.Podcast
import com.valrono.podcast.data.PodcastRepository.Episode
import com.calralin.mmd.components.text.TextMMD

/**
 * The small window shown in Picture-in-Picture mode: artwork placeholder, titles and a play/pause
 * button. [artworkUri] is accepted for the caller but not loaded.
 */
@Composable
fun PictureInPictureContent(
    podcast: Podcast?,
    episode: Episode?,
    isPlaying: Boolean,
    onPlayPause: () -> Unit,
    artworkUri: Uri?
) {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            PlayerArtwork(modifier = Modifier.size(48.dp))
            Column(modifier = Modifier.weight(1f).padding(horizontal = 8.dp)) {
                TextMMD(
                    text = episode?.title.orEmpty(),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // The episode carries its podcast's title when the details aren't loaded.
                TextMMD(
                    text = podcast?.title ?: episode?.podcastTitle.orEmpty(),
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            IconButton(onClick = onPlayPause) {
                Icon(
                    if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = if (isPlaying) "Pause" else "Play"
                )
            }
        }
    }
}
