package com.valrono.podcast.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valrono.podcast.data.PodcastRepository.Episode
import com.calralin.mmd.components.buttons.ButtonMMD
import com.calralin.mmd.components.buttons.OutlinedButtonMMD
import com.calralin.mmd.components.progress_indicator.CircularProgressIndicatorMMD
import com.calralin.mmd.components.switcher.SwitchMMD
import com.calralin.mmd.components.text.TextMMD

/**
 * The expanded player, drawn opaque over the whole app. Every value comes in as a parameter and
 * every action goes out through its callback. [onPreviousTrack] and [onNextTrack] are the skip
 * buttons (the caller wires them to seeking back and forward by [skipSeconds]).
 * [onSetSleepTimerMinutes] and [onPlaybackSpeedChange] are not used here: the timer length and an
 * exact speed are chosen in Settings, the speed button cycles.
 */
@Composable
fun FullPlayerScreen(
    episode: Episode?,
    artworkUri: String?,
    isPlaying: Boolean,
    isBuffering: Boolean,
    onPlayPause: () -> Unit,
    onNextTrack: () -> Unit,
    onPreviousTrack: () -> Unit,
    onCollapse: () -> Unit,
    currentPosition: Long,
    duration: Long,
    onSeekTo: (Long) -> Unit,
    skipSeconds: Int,
    keepScreenOn: Boolean,
    onKeepScreenOnToggle: (Boolean) -> Unit,
    isSleepTimerActive: Boolean,
    sleepTimerRemainingSeconds: Int,
    onStartSleepTimer: () -> Unit,
    onStopSleepTimer: () -> Unit,
    onSetSleepTimerMinutes: (Int) -> Unit,
    playbackSpeed: Float,
    onPlaybackSpeedCycle: () -> Unit,
    onPlaybackSpeedChange: (Float) -> Unit,
    autoPlayNextEpisodeEnabled: Boolean,
    onAutoPlayNextEpisodeToggle: (Boolean) -> Unit
) {
    // The player's own duration is 0 until the media is prepared; the feed's length fills in.
    val total = if (duration > 0) duration else episode?.durationMs ?: 0L
    // While the thumb is dragged it shows the dragged value; the seek happens when it is let go.
    var dragPosition by remember { mutableStateOf<Float?>(null) }
    val sliderValue = dragPosition ?: currentPosition.toFloat()

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(modifier = Modifier.fillMaxWidth()) {
                IconButton(onClick = onCollapse) {
                    Icon(Icons.Filled.KeyboardArrowDown, contentDescription = "Minimize player")
                }
            }

            PlayerArtwork(modifier = Modifier.fillMaxWidth(0.7f).aspectRatio(1f))
            Spacer(modifier = Modifier.height(16.dp))

            TextMMD(
                text = episode?.title ?: "Nothing playing",
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            TextMMD(text = episode?.podcastTitle.orEmpty(), fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(modifier = Modifier.height(16.dp))

            Slider(
                value = sliderValue.coerceIn(0f, total.coerceAtLeast(1L).toFloat()),
                onValueChange = { dragPosition = it },
                onValueChangeFinished = {
                    dragPosition?.let { onSeekTo(it.toLong()) }
                    dragPosition = null
                },
                valueRange = 0f..total.coerceAtLeast(1L).toFloat(),
                enabled = total > 0
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                TextMMD(text = formatClock(sliderValue.toLong() / 1000), fontSize = 12.sp)
                TextMMD(text = formatClock(total / 1000), fontSize = 12.sp)
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onPreviousTrack) {
                    Icon(Icons.Filled.FastRewind, contentDescription = "Back $skipSeconds seconds")
                }
                // The ring runs around the button while buffering, so the button stays usable.
                Box(contentAlignment = Alignment.Center) {
                    if (isBuffering) CircularProgressIndicatorMMD(modifier = Modifier.size(56.dp))
                    IconButton(onClick = onPlayPause, modifier = Modifier.size(56.dp)) {
                        Icon(
                            if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                            contentDescription = if (isPlaying) "Pause" else "Play",
                            modifier = Modifier.size(40.dp)
                        )
                    }
                }
                IconButton(onClick = onNextTrack) {
                    Icon(Icons.Filled.FastForward, contentDescription = "Forward $skipSeconds seconds")
                }
            }
            Spacer(modifier = Modifier.height(8.dp))

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedButtonMMD(onClick = onPlaybackSpeedCycle) { TextMMD(text = "${playbackSpeed}x") }
                if (isSleepTimerActive) {
                    TextMMD(text = "Sleep in ${formatClock(sleepTimerRemainingSeconds.toLong())}")
                    OutlinedButtonMMD(onClick = onStopSleepTimer) { TextMMD(text = "Stop timer") }
                } else {
                    ButtonMMD(onClick = onStartSleepTimer) { TextMMD(text = "Sleep timer") }
                }
            }
            Spacer(modifier = Modifier.height(8.dp))

            PlayerSwitch("Keep screen on", keepScreenOn, onKeepScreenOnToggle)
            PlayerSwitch("Autoplay next", autoPlayNextEpisodeEnabled, onAutoPlayNextEpisodeToggle)
        }
    }
}

/** A coloured square standing in for the artwork, which the app doesn't load. */
@Composable
internal fun PlayerArtwork(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.primaryContainer)
    )
}

/** Whole seconds as "m:ss"; minutes are not folded into hours. */
private fun formatClock(totalSeconds: Long): String {
    val seconds = totalSeconds.coerceAtLeast(0)
    return "%d:%02d".format(seconds / 60, seconds % 60)
}

/** A full-width label and switch. */
@Composable
private fun PlayerSwitch(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TextMMD(text = label, modifier = Modifier.weight(1f), fontSize = 16.sp)
        SwitchMMD(checked, onCheckedChange)
    }
}
