/*
 * Draws the expanded player as one scrolling column: collapse arrow, artwork square, titles, a
 * seek slider with elapsed and total times, skip and play/pause controls, speed and sleep-timer
 * buttons, and two switches. The only state it keeps is the slider's drag value. Position,
 * duration, speed and the timer all come from the caller, and every control reports back through a
 * callback. PlayerArtwork and clock are shared helpers, and PlayerArtwork is also used by the
 * Picture-in-Picture layout.
 */
package com.valrono.podcast.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calralin.mmd.components.buttons.ButtonMMD
import com.calralin.mmd.components.buttons.OutlinedButtonMMD
import com.calralin.mmd.components.progress_indicator.CircularProgressIndicatorMMD
import com.calralin.mmd.components.text.TextMMD
import com.valrono.podcast.data.PodcastRepository.Episode

/**
 * The expanded player over the whole app. [onSeekBackward]/[onSeekForward] are the skip buttons;
 * [artworkUri], [onSetSleepTimerMinutes] and [onPlaybackSpeedChange] are unused (set in Settings).
 */
@Composable
fun FullPlayerScreen(
    episode: Episode?,
    artworkUri: String?,
    isPlaying: Boolean,
    isBuffering: Boolean,
    onPlayPause: () -> Unit,
    onSeekForward: () -> Unit,
    onSeekBackward: () -> Unit,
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
    // The player's duration is 0 until the media is prepared; the feed's length fills in.
    val total = if (duration > 0) duration else episode?.durationMs ?: 0L
    // The slider range needs a positive upper bound, so a total of 0 gives the range 0..1, and the
    // slider is disabled below.
    val max = total.coerceAtLeast(1L).toFloat()
    // The thumb shows the dragged value; the seek happens when it is let go.
    var dragPosition by remember { mutableStateOf<Float?>(null) }
    // While a drag is in progress, the shown position follows the finger instead of playback. For
    // example, dragging to 90000 shows 1:30 even while currentPosition keeps ticking at 30000.
    val position = dragPosition ?: currentPosition.toFloat()

    // The Surface paints the theme background across the whole screen, because the player covers
    // the app beneath it.
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // The column scrolls, so the lower controls and switches can still be reached when they
        // don't fit the height.
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The collapse arrow is pinned to the start edge, although the column centres its
            // other children.
            IconButton(onCollapse, Modifier.align(Alignment.Start)) {
                Icon(Icons.Filled.KeyboardArrowDown, "Minimize player")
            }
            // The artwork takes 70% of the column width and stays square.
            PlayerArtwork(Modifier.fillMaxWidth(0.7f).aspectRatio(1f))
            TextMMD(
                episode?.title ?: "Nothing playing",
                Modifier.padding(top = 16.dp),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // When there is no episode, this line is empty rather than showing a placeholder.
            TextMMD(episode?.podcastTitle.orEmpty(), fontSize = 14.sp, maxLines = 1)
            // The value is clamped because currentPosition can run past a total taken from the
            // feed. onValueChange only records the drag. onValueChangeFinished sends a single
            // seek, then clears dragPosition so the live position takes over again.
            Slider(
                position.coerceIn(0f, max),
                { dragPosition = it },
                Modifier.padding(top = 16.dp),
                enabled = total > 0,
                valueRange = 0f..max,
                onValueChangeFinished = {
                    dragPosition?.let { onSeekTo(it.toLong()) }
                    dragPosition = null
                }
            )
            Row {
                // Milliseconds are divided down to whole seconds for clock, so 754000 ms becomes
                // 754 s and shows as 12:34.
                TextMMD(clock(position.toLong() / 1000), Modifier.weight(1f), fontSize = 12.sp)
                TextMMD(clock(total / 1000), fontSize = 12.sp)
            }
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceEvenly, Alignment.CenterVertically) {
                // The content description names the skip length, for example "Back 15 seconds"
                // when skipSeconds is 15. The jump itself is done by the callback.
                IconButton(onSeekBackward) { Icon(Icons.Filled.FastRewind, "Back $skipSeconds seconds") }
                // The ring runs around the button while buffering, so the button stays usable.
                Box(contentAlignment = Alignment.Center) {
                    if (isBuffering) CircularProgressIndicatorMMD(Modifier.size(56.dp))
                    IconButton(onPlayPause, Modifier.size(56.dp)) {
                        val icon = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow
                        Icon(icon, if (isPlaying) "Pause" else "Play", Modifier.size(40.dp))
                    }
                }
                IconButton(onSeekForward) { Icon(Icons.Filled.FastForward, "Forward $skipSeconds seconds") }
            }
            Row(Modifier.padding(vertical = 8.dp), Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
                // The speed shows as the Float's text, such as 1.5x or 1.0x. A tap asks the caller
                // to move to the next speed.
                OutlinedButtonMMD(onPlaybackSpeedCycle) { TextMMD("${playbackSpeed}x") }
                if (isSleepTimerActive) {
                    // The remaining seconds go straight to clock, so 90 reads as 1:30.
                    TextMMD("Sleep in ${clock(sleepTimerRemainingSeconds.toLong())}")
                    OutlinedButtonMMD(onStopSleepTimer) { TextMMD("Stop timer") }
                } else {
                    ButtonMMD(onStartSleepTimer) { TextMMD("Sleep timer") }
                }
            }
            SwitchRow("Keep screen on", keepScreenOn, onKeepScreenOnToggle, false)
            SwitchRow("Autoplay next", autoPlayNextEpisodeEnabled, onAutoPlayNextEpisodeToggle, false)
        }
    }
}

/** A coloured square standing in for the artwork, which the app doesn't load. */
@Composable
internal fun PlayerArtwork(modifier: Modifier) =
    Box(modifier.clip(RoundedCornerShape(8.dp)).background(MaterialTheme.colorScheme.primaryContainer))

/** Whole seconds as "m:ss"; minutes are not folded into hours. */
private fun clock(seconds: Long) = seconds.coerceAtLeast(0).let { "%d:%02d".format(it / 60, it % 60) }
