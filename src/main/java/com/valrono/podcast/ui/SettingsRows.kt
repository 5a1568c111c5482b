package com.valrono.podcast.ui

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calralin.mmd.components.switcher.SwitchMMD
import com.calralin.mmd.components.text.TextMMD
import com.valrono.podcast.data.DownloadLocation
import com.valrono.podcast.ui.common.DashedDivider

/** Title of one settings tab, bold while that tab is selected. */
@Composable
fun SettingsTabTitle(title: String, index: Int, selectedTab: Int) =
    TextMMD(title, fontWeight = if (index == selectedTab) FontWeight.Bold else FontWeight.Normal)

/** Switch for playing the next episode when one ends. */
@Composable
fun PlaybackOptionsItem(
    removeHorizontalDividers: Boolean,
    isAutoPlayNextEpisodeEnabled: Boolean,
    onAutoPlayNextEpisodeToggle: (Boolean) -> Unit
) = SwitchRow(
    "Auto-play next episode", isAutoPlayNextEpisodeEnabled, onAutoPlayNextEpisodeToggle, !removeHorizontalDividers
)

/** Switch for Picture-in-Picture mode. */
@Composable
fun PictureInPictureItem(
    removeHorizontalDividers: Boolean,
    isPictureInPictureEnabled: Boolean,
    onPictureInPictureToggle: (Boolean) -> Unit
) = SwitchRow("Picture-in-Picture", isPictureInPictureEnabled, onPictureInPictureToggle, !removeHorizontalDividers)

/** Switch for the sleep timer. */
@Composable
fun SleepTimerItem(
    removeHorizontalDividers: Boolean,
    sleepTimerEnabled: Boolean,
    onSleepTimerEnabledChange: (Boolean) -> Unit
) = SwitchRow("Sleep Timer", sleepTimerEnabled, onSleepTimerEnabledChange, !removeHorizontalDividers)

/** One sleep-timer length, marked when it is [currentMinutes]. */
@Composable
fun SleepTimerOptionItem(minutes: Int, onSleepTimerMinutesChange: (Int) -> Unit, currentMinutes: Int) =
    RadioRow("$minutes minutes", minutes == currentMinutes) { onSleepTimerMinutesChange(minutes) }

/** Header over the skip-length options. */
@Composable
fun SkipSecondsHeader() = SectionHeader("Skip Seconds")

/** One skip length, marked when it is [currentSkipSeconds]. */
@Composable
fun SkipSecondsOptionItem(seconds: Int, onSkipSecondsChange: (Int) -> Unit, currentSkipSeconds: Int) =
    RadioRow("$seconds seconds", seconds == currentSkipSeconds) { onSkipSecondsChange(seconds) }

/** Header over the playback-speed options. */
@Composable
fun PlaybackSpeedHeader() = SectionHeader("Playback Speed")

/** One playback speed such as "1.5x", marked when it is [currentSpeed]; the first has space above. */
@Composable
fun PlaybackSpeedOptionItem(
    speed: Float,
    currentSpeed: Float,
    isFirstItem: Boolean,
    onPlaybackSpeedChange: (Float) -> Unit
) {
    if (isFirstItem) Spacer(Modifier.height(8.dp))
    RadioRow("${speed}x", speed == currentSpeed) { onPlaybackSpeedChange(speed) }
}

/** The auto-download and Wi-Fi-only switches, drawn by [SettingsDownloadRowsItem]. */
@Composable
fun LazyItemScope.AutoDownloadItem(
    removeHorizontalDividers: Boolean,
    isAutoDownloadEnabled: Boolean,
    onAutoDownloadToggle: (Boolean) -> Unit,
    isWiFiOnlyDownloadsEnabled: Boolean,
    onWiFiOnlyDownloadsToggle: (Boolean) -> Unit
) = SettingsDownloadRowsItem(
    removeHorizontalDividers,
    isAutoDownloadEnabled,
    onAutoDownloadToggle,
    isWiFiOnlyDownloadsEnabled,
    onWiFiOnlyDownloadsToggle
).run { invoke() }

/** Header over the download-location options. */
@Composable
fun DownloadLocationHeader() = SectionHeader("Download Location")

/** One download location; a missing external storage is marked unavailable and refuses the click. */
@Composable
fun DownloadLocationOptionItem(
    location: DownloadLocation,
    isExternalStorageAvailable: Boolean,
    onDownloadLocationChange: (DownloadLocation) -> Unit,
    currentLocation: DownloadLocation
) {
    val internal = location == DownloadLocation.INTERNAL
    val label = if (internal) "Internal storage" else "External storage"
    RadioRow(
        if (internal || isExternalStorageAvailable) label else "$label (unavailable)",
        location == currentLocation,
        internal || isExternalStorageAvailable,
        DownloadLocationSelection(location, isExternalStorageAvailable, onDownloadLocationChange)
    )
}

/** Switch for keeping the screen on while the app is shown. */
@Composable
fun KeepScreenOnItem(
    removeHorizontalDividers: Boolean,
    isKeepScreenOnEnabled: Boolean,
    onKeepScreenOnToggle: (Boolean) -> Unit
) = SwitchRow("Keep screen on", isKeepScreenOnEnabled, onKeepScreenOnToggle, !removeHorizontalDividers)

/** Switch for dropping the horizontal dividers between rows. */
@Composable
fun RemoveDividersItem(removeHorizontalDividers: Boolean, onRemoveHorizontalDividersToggle: (Boolean) -> Unit) {
    SwitchRow("Remove horizontal dividers", removeHorizontalDividers, onRemoveHorizontalDividersToggle, !removeHorizontalDividers)
}

/** A label and a switch; tapping the label toggles too. Also used by the full player. */
@Composable
internal fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit, divider: Boolean) {
    Row(
        Modifier.toggleable(checked, role = Role.Switch, onValueChange = onCheckedChange).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TextMMD(label, Modifier.weight(1f), fontSize = 16.sp)
        SwitchMMD(checked, onCheckedChange)
    }
    if (divider) DashedDivider(Modifier.padding(start = 16.dp))
}

/** A radio button and its label; the whole row is the click target. */
@Composable
private fun RadioRow(label: String, selected: Boolean, enabled: Boolean = true, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .selectable(selected, role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected, null, enabled = enabled)
        TextMMD(label, Modifier.padding(start = 8.dp), fontSize = 16.sp)
    }
}

/** Bold section title over a group of options. */
@Composable
private fun SectionHeader(title: String) =
    TextMMD(title, Modifier.padding(16.dp, 24.dp, 16.dp, 8.dp), fontSize = 18.sp, fontWeight = FontWeight.Bold)
