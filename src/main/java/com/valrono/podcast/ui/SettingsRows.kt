package com.valrono.podcast.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valrono.podcast.data.DownloadLocation
import com.valrono.podcast.ui.common.DashedDivider
import com.calralin.mmd.components.switcher.SwitchMMD
import com.calralin.mmd.components.text.TextMMD

/** Title of one settings tab, bold while that tab is selected. */
@Composable
fun SettingsTabTitle(title: String, index: Int, selectedTab: Int) {
    TextMMD(
        text = title,
        fontWeight = if (index == selectedTab) FontWeight.Bold else FontWeight.Normal
    )
}

/** Switch for playing the next episode when one ends. */
@Composable
fun PlaybackOptionsItem(
    removeHorizontalDividers: Boolean,
    isAutoPlayNextEpisodeEnabled: Boolean,
    onAutoPlayNextEpisodeToggle: (Boolean) -> Unit
) {
    SwitchRow("Auto-play next episode", isAutoPlayNextEpisodeEnabled, onAutoPlayNextEpisodeToggle, removeHorizontalDividers)
}

/** Switch for Picture-in-Picture mode. */
@Composable
fun PictureInPictureItem(
    removeHorizontalDividers: Boolean,
    isPictureInPictureEnabled: Boolean,
    onPictureInPictureToggle: (Boolean) -> Unit
) {
    SwitchRow("Picture-in-Picture", isPictureInPictureEnabled, onPictureInPictureToggle, removeHorizontalDividers)
}

/** Switch for the sleep timer; its minute options are listed below it while it is on. */
@Composable
fun SleepTimerItem(
    removeHorizontalDividers: Boolean,
    sleepTimerEnabled: Boolean,
    onSleepTimerEnabledChange: (Boolean) -> Unit
) {
    SwitchRow("Sleep Timer", sleepTimerEnabled, onSleepTimerEnabledChange, removeHorizontalDividers)
}

/** One sleep-timer length, marked when it is [currentMinutes]. */
@Composable
fun SleepTimerOptionItem(minutes: Int, onSleepTimerMinutesChange: (Int) -> Unit, currentMinutes: Int) {
    RadioRow("$minutes minutes", minutes == currentMinutes, onClick = { onSleepTimerMinutesChange(minutes) })
}

/** Header over the skip-length options. */
@Composable
fun SkipSecondsHeader() = SectionHeader("Skip Seconds")

/** One skip length, marked when it is [currentSkipSeconds]. */
@Composable
fun SkipSecondsOptionItem(seconds: Int, onSkipSecondsChange: (Int) -> Unit, currentSkipSeconds: Int) {
    RadioRow("$seconds seconds", seconds == currentSkipSeconds, onClick = { onSkipSecondsChange(seconds) })
}

/** Header over the playback-speed options. */
@Composable
fun PlaybackSpeedHeader() = SectionHeader("Playback Speed")

/**
 * One playback speed such as "1.5x", marked when it is [currentSpeed]. The first one gets a little
 * space above it (a spacer, not a divider: this row isn't told whether dividers are removed).
 */
@Composable
fun PlaybackSpeedOptionItem(
    speed: Float,
    currentSpeed: Float,
    isFirstItem: Boolean,
    onPlaybackSpeedChange: (Float) -> Unit
) {
    if (isFirstItem) Spacer(modifier = Modifier.height(8.dp))
    RadioRow("${speed}x", speed == currentSpeed, onClick = { onPlaybackSpeedChange(speed) })
}

/** The auto-download and Wi-Fi-only switches, drawn by the given [SettingsDownloadRowsItem]. */
@Composable
fun LazyItemScope.AutoDownloadItem(
    removeHorizontalDividers: Boolean,
    isAutoDownloadEnabled: Boolean,
    onAutoDownloadToggle: (Boolean) -> Unit,
    isWiFiOnlyDownloadsEnabled: Boolean,
    onWiFiOnlyDownloadsToggle: (Boolean) -> Unit
) {
    val rows = SettingsDownloadRowsItem(
        removeHorizontalDividers,
        isAutoDownloadEnabled,
        onAutoDownloadToggle,
        isWiFiOnlyDownloadsEnabled,
        onWiFiOnlyDownloadsToggle
    )
    with(rows) { invoke() }
}

/** Header over the download-location options. */
@Composable
fun DownloadLocationHeader() = SectionHeader("Download Location")

/**
 * One download location, marked when it is [currentLocation]. External storage is greyed and
 * marked unavailable when it is missing; [DownloadLocationSelection] then refuses the click.
 */
@Composable
fun DownloadLocationOptionItem(
    location: DownloadLocation,
    isExternalStorageAvailable: Boolean,
    onDownloadLocationChange: (DownloadLocation) -> Unit,
    currentLocation: DownloadLocation
) {
    val available = location == DownloadLocation.INTERNAL || isExternalStorageAvailable
    val label = if (location == DownloadLocation.INTERNAL) "Internal storage" else "External storage"
    RadioRow(
        label = if (available) label else "$label (unavailable)",
        selected = location == currentLocation,
        onClick = DownloadLocationSelection(location, isExternalStorageAvailable, onDownloadLocationChange),
        greyed = !available
    )
}

/** Switch for keeping the screen on while the app is shown. */
@Composable
fun KeepScreenOnItem(
    removeHorizontalDividers: Boolean,
    isKeepScreenOnEnabled: Boolean,
    onKeepScreenOnToggle: (Boolean) -> Unit
) {
    SwitchRow("Keep screen on", isKeepScreenOnEnabled, onKeepScreenOnToggle, removeHorizontalDividers)
}

/** Switch for dropping the horizontal dividers between rows; the switch shows the flag itself. */
@Composable
fun RemoveDividersItem(removeHorizontalDividers: Boolean, onRemoveHorizontalDividersToggle: (Boolean) -> Unit) {
    SwitchRow("Remove horizontal dividers", removeHorizontalDividers, onRemoveHorizontalDividersToggle, removeHorizontalDividers)
}

/** A label and a switch, like SettingsDownloadRowsItem's rows; tapping the label toggles too. */
@Composable
private fun SwitchRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    removeHorizontalDividers: Boolean
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        TextMMD(text = label, modifier = Modifier.weight(1f), fontSize = 16.sp)
        SwitchMMD(checked, onCheckedChange)
    }
    if (!removeHorizontalDividers) {
        DashedDivider(modifier = Modifier.padding(start = 16.dp), thickness = 1.dp)
    }
}

/** A radio button and its label; the whole row is the click target. */
@Composable
private fun RadioRow(label: String, selected: Boolean, onClick: () -> Unit, greyed: Boolean = false) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected, onClick = null, enabled = !greyed)
        TextMMD(
            text = label,
            modifier = Modifier.padding(start = 8.dp),
            fontSize = 16.sp,
            color = if (greyed) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f) else Color.Unspecified
        )
    }
}

/** Bold section title over a group of options. */
@Composable
private fun SectionHeader(title: String) {
    TextMMD(
        text = title,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 24.dp, bottom = 8.dp),
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}
