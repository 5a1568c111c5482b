/*
 * Lays out a compact one-row player for the Picture-in-Picture window: the shared artwork square,
 * the episode and podcast titles in a column, and a play/pause button. It keeps no state of its
 * own. Every value comes from the parameters, and a tap is only reported to the caller through
 * onPlayPause.
 */
package com.valrono.podcast.ui

import android.net.Uri
import androidx.compose.foundation.layout.*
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
import com.calralin.mmd.components.text.TextMMD
import com.valrono.podcast.data.Podcast
import com.valrono.podcast.data.PodcastRepository.Episode

/** The Picture-in-Picture window: artwork stand-in, titles and play/pause; [artworkUri] is unused. */
@Composable
fun PictureInPictureContent(
    podcast: Podcast?,
    episode: Episode?,
    isPlaying: Boolean,
    onPlayPause: () -> Unit,
    artworkUri: Uri?
) {
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            PlayerArtwork(Modifier.size(48.dp))
            // The text column takes the width left over, so long titles are ellipsized instead of
            // pushing the button out of the window.
            Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                TextMMD(
                    episode?.title.orEmpty(),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // The episode carries its podcast's title when the details aren't loaded.
                TextMMD(podcast?.title ?: episode?.podcastTitle.orEmpty(), fontSize = 12.sp, maxLines = 1)
            }
            IconButton(onPlayPause) {
                // Both the icon and its spoken label follow isPlaying, so the button always shows
                // the action a tap will take.
                Icon(if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow, if (isPlaying) "Pause" else "Play")
            }
        }
    }
}
