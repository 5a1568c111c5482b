/*
 * Renders the auto-download settings inside a lazy list item as a full-width auto-download toggle
 * row, followed by an indented Wi-Fi-only toggle row that appears only while auto-download is
 * enabled. The toggle states are read-only fields, so switch changes reach the caller only through
 * the callbacks. The rows show new state only when the caller supplies updated values. A dashed
 * divider follows each visible row unless removeHorizontalDividers is true.
 */
package com.valrono.podcast.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valrono.podcast.ui.common.DashedDivider
import com.calralin.mmd.components.switcher.SwitchMMD
import com.calralin.mmd.components.text.TextMMD

class SettingsDownloadRowsItem(
    private val removeHorizontalDividers: Boolean,
    private val isAutoDownloadEnabled: Boolean,
    private val onAutoDownloadToggle: (Boolean) -> Unit,
    private val isWiFiOnlyDownloadsEnabled: Boolean,
    private val onWiFiOnlyDownloadsToggle: (Boolean) -> Unit
) {
    /**
     * As an extension on LazyItemScope, this must be called with that receiver in scope, such as
     * inside a lazy list item block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // Auto-Download toggle row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // weight(1f) makes the label fill the leftover width, which pushes the switch to the
            // row's end.
            TextMMD(
                text = "Enable Auto-Downloads",
                modifier = Modifier.weight(1f),
                fontSize = 16.sp
            )
            SwitchMMD(isAutoDownloadEnabled, onAutoDownloadToggle)
        }

        if (!removeHorizontalDividers) {
            DashedDivider(
                modifier = Modifier.padding(start = 16.dp),
                thickness = 1.dp
            )
        }

        // Conditionally show Wi-Fi Only toggle
        if (isAutoDownloadEnabled) {
            // A start padding of 40dp against the first row's 16dp indents this row, marking it as
            // a sub-setting.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 40.dp, end = 16.dp, top = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                TextMMD(
                    text = "Wi-Fi Only",
                    modifier = Modifier.weight(1f),
                    fontSize = 16.sp
                )
                SwitchMMD(
                    isWiFiOnlyDownloadsEnabled,
                    onWiFiOnlyDownloadsToggle
                )
            }

            // This divider starts at 40dp so it lines up with the indented row above it.
            if (!removeHorizontalDividers) {
                DashedDivider(
                    modifier = Modifier.padding(start = 40.dp),
                    thickness = 1.dp,
                )
            }
        }
    }
}
