/*
 * SwitchMMD wraps Material's Switch using only two theme colours, swapped between states. When
 * checked, it shows a surface thumb on an onSurface track, and when unchecked, an onSurface thumb
 * on a surface track.
 */
package com.calralin.mmd.components.switcher

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Calralin MMD Design System switch: a [Switch] in onSurface / surface. */
@Composable
fun SwitchMMD(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val on = MaterialTheme.colorScheme.onSurface
    val off = MaterialTheme.colorScheme.surface
    // The border is onSurface in both states, so the outline stays visible against a surface track
    // when unchecked.
    Switch(
        checked, onCheckedChange, modifier,
        enabled = enabled,
        colors = SwitchDefaults.colors(
            checkedThumbColor = off,
            checkedTrackColor = on,
            checkedBorderColor = on,
            uncheckedThumbColor = on,
            uncheckedTrackColor = off,
            uncheckedBorderColor = on,
        ),
    )
}
