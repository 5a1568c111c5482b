/*
 * Renders a three-tab settings screen whose values all come from the caller: each setting arrives
 * as a parameter and each change leaves through a callback. Only two values live in composition
 * state, the selected tab index and a local copy of the playback speed. Tapping a tab writes
 * selectedTab, and the keyed list below is rebuilt with only that tab's rows. Speed rows update
 * the local copy before forwarding the change, so the marked speed moves at once, before the
 * caller passes a new playbackSpeed back.
 */
package com.valrono.podcast.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.valrono.podcast.data.DownloadLocation
import com.valrono.podcast.data.SettingsManager
import com.calralin.mmd.components.lazy.LazyColumnMMD
import com.calralin.mmd.components.tabs.PrimaryTabRowMMD
import com.calralin.mmd.components.tabs.TabMMD

/**
 * isWiFiOnlyDownloadsEnabled has no default but follows defaulted parameters, so callers that skip
 * any earlier defaults must pass it by name. Callbacks left at their `{}` default make the
 * matching row do nothing when changed.
 */
@Composable
fun SettingsScreen(
    isPictureInPictureEnabled: Boolean,
    onPictureInPictureToggle: (Boolean) -> Unit,
    isAutoDownloadEnabled: Boolean,
    onAutoDownloadToggle: (Boolean) -> Unit,
    skipSeconds: Int,
    onSkipSecondsChange: (Int) -> Unit,
    isKeepScreenOnEnabled: Boolean = false,
    onKeepScreenOnToggle: (Boolean) -> Unit = {},
    removeHorizontalDividers: Boolean = false,
    onRemoveHorizontalDividersToggle: (Boolean) -> Unit = {},
    sleepTimerEnabled: Boolean = false,
    onSleepTimerEnabledChange: (Boolean) -> Unit = {},
    sleepTimerMinutes: Int = 0,
    onSleepTimerMinutesChange: (Int) -> Unit = {},
    downloadLocation: DownloadLocation = DownloadLocation.INTERNAL,
    onDownloadLocationChange: (DownloadLocation) -> Unit = {},
    isExternalStorageAvailable: Boolean = false,
    playbackSpeed: Float = 1.0f,
    onPlaybackSpeedChange: (Float) -> Unit = {},
    isAutoPlayNextEpisodeEnabled: Boolean = false,
    onAutoPlayNextEpisodeToggle: (Boolean) -> Unit = {},
    isWiFiOnlyDownloadsEnabled: Boolean,
    onWiFiOnlyDownloadsToggle: (Boolean) -> Unit = {}
) {
    // Held with plain remember, so it starts at 0, the Player tab, each time this screen enters
    // composition.
    var selectedTab by remember { mutableIntStateOf(0) }
    // Local copy of the speed, reset whenever playbackSpeed changes
    var localPlaybackSpeed by remember(playbackSpeed) { mutableFloatStateOf(playbackSpeed) }
    // A title's position is its tab id: the `selectedTab == 0`, `1` and `2` branches below depend
    // on this order, so reordering titles means changing those checks too.
    val tabOptions = listOf("Player", "Downloads", "UI")

    // The tab row sits on top, and the list below takes the remaining height.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Tabs
        PrimaryTabRowMMD(
            selectedTabIndex = selectedTab
        ) {
            // The loop index is both the value stored on click and the value compared for
            // selection.
            tabOptions.forEachIndexed { index, title ->
                val isSelected = selectedTab == index
                // The title composable gets its own index and the current selection along with the
                // text.
                TabMMD(
                    selected = isSelected,
                    onClick = { selectedTab = index },
                    text = { SettingsTabTitle(title, index, selectedTab) }
                )
            }
        }

        // Content based on selected tab, keyed so each tab gets its own list state
        key(selectedTab) {
            // weight(1f) gives the list all the height left under the tab row.
            LazyColumnMMD(
                modifier = Modifier.weight(1f)
            ) {
                // Player Tab
                if (selectedTab == 0) {
                    // Auto-play next episode toggle
                    item {
                        PlaybackOptionsItem(
                            removeHorizontalDividers = removeHorizontalDividers,
                            isAutoPlayNextEpisodeEnabled = isAutoPlayNextEpisodeEnabled,
                            onAutoPlayNextEpisodeToggle = onAutoPlayNextEpisodeToggle
                        )
                    }

                    // Picture-in-Picture toggle
                    item {
                        PictureInPictureItem(
                            removeHorizontalDividers = removeHorizontalDividers,
                            isPictureInPictureEnabled = isPictureInPictureEnabled,
                            onPictureInPictureToggle = onPictureInPictureToggle
                        )
                    }

                    // Sleep Timer toggle
                    item {
                        // The minute rows below are emitted only while sleepTimerEnabled is true,
                        // so they appear and disappear as the caller flips that value.
                        SleepTimerItem(
                            removeHorizontalDividers = removeHorizontalDividers,
                            sleepTimerEnabled = sleepTimerEnabled,
                            onSleepTimerEnabledChange = onSleepTimerEnabledChange
                        )
                    }

                    // Sleep Timer minute options (only shown when enabled)
                    if (sleepTimerEnabled) {
                        // The same sleepTimerMinutes goes to every row. A value outside this list,
                        // such as the default 0, matches none of the six options.
                        val sleepTimerOptions = listOf(5, 10, 15, 30, 45, 60)
                        // Items are built by count and looked up by index, the same pattern used
                        // for the skip, speed and location lists.
                        items(sleepTimerOptions.size) { index ->
                            val minutes = sleepTimerOptions[index]
                            SleepTimerOptionItem(
                                minutes = minutes,
                                onSleepTimerMinutesChange = onSleepTimerMinutesChange,
                                currentMinutes = sleepTimerMinutes
                            )
                        }
                    }

                    // Skip Seconds header
                    item {
                        SkipSecondsHeader()
                    }

                    // Skip Seconds options
                    val skipOptions = listOf(5, 10, 15, 30)
                    // Four fixed choices. The caller's skipSeconds is handed to each row as the
                    // current value for comparison.
                    items(skipOptions.size) { index ->
                        val seconds = skipOptions[index]
                        SkipSecondsOptionItem(
                            seconds = seconds,
                            onSkipSecondsChange = onSkipSecondsChange,
                            currentSkipSeconds = skipSeconds
                        )
                    }

                    // Playback Speed header
                    item {
                        PlaybackSpeedHeader()
                    }

                    // Playback Speed options
                    items(SettingsManager.PLAYBACK_SPEEDS.size) { index ->
                        val speed = SettingsManager.PLAYBACK_SPEEDS[index]
                        // Rows compare against localPlaybackSpeed, not playbackSpeed. Example:
                        // playbackSpeed is 1.0 and the user taps 1.5, so the local value becomes
                        // 1.5 at once and the callback fires. If the caller then passes 1.5, the
                        // remember key changes and the local value is re-seeded to 1.5.
                        // isFirstItem is true only for index 0.
                        PlaybackSpeedOptionItem(
                            speed = speed,
                            currentSpeed = localPlaybackSpeed,
                            isFirstItem = index == 0,
                            onPlaybackSpeedChange = { newSpeed ->
                                localPlaybackSpeed = newSpeed
                                onPlaybackSpeedChange(newSpeed)
                            }
                        )
                    }
                }

                // Downloads Tab
                if (selectedTab == 1) {
                    // Auto Download and Wi-Fi only toggles
                    item {
                        // Auto-download and Wi-Fi-only state share one list item, each with its
                        // own callback.
                        AutoDownloadItem(
                            removeHorizontalDividers = removeHorizontalDividers,
                            isAutoDownloadEnabled = isAutoDownloadEnabled,
                            onAutoDownloadToggle = onAutoDownloadToggle,
                            isWiFiOnlyDownloadsEnabled = isWiFiOnlyDownloadsEnabled,
                            onWiFiOnlyDownloadsToggle = onWiFiOnlyDownloadsToggle
                        )
                    }

                    // Download Location header
                    item {
                        DownloadLocationHeader()
                    }

                    // Download Location options
                    val downloadLocationOptions = listOf(DownloadLocation.INTERNAL, DownloadLocation.EXTERNAL)
                    // Both locations are always listed. isExternalStorageAvailable is passed to
                    // each row, including INTERNAL, and the current location is passed alongside
                    // for comparison.
                    items(downloadLocationOptions.size) { index ->
                        val location = downloadLocationOptions[index]
                        DownloadLocationOptionItem(
                            location = location,
                            isExternalStorageAvailable = isExternalStorageAvailable,
                            onDownloadLocationChange = onDownloadLocationChange,
                            currentLocation = downloadLocation
                        )
                    }
                }

                // UI Tab
                if (selectedTab == 2) {
                    // Keep Screen On toggle
                    item {
                        // Like the other toggle rows on every tab, this one receives the
                        // removeHorizontalDividers flag.
                        KeepScreenOnItem(
                            removeHorizontalDividers = removeHorizontalDividers,
                            isKeepScreenOnEnabled = isKeepScreenOnEnabled,
                            onKeepScreenOnToggle = onKeepScreenOnToggle
                        )
                    }

                    // Remove Horizontal Dividers toggle
                    item {
                        // This row both shows and changes the removeHorizontalDividers flag that
                        // every toggle row above reads, so flipping it recomposes rows on all
                        // three tabs.
                        RemoveDividersItem(
                            removeHorizontalDividers = removeHorizontalDividers,
                            onRemoveHorizontalDividersToggle = onRemoveHorizontalDividersToggle
                        )
                    }
                }
            }
        }
    }
}
