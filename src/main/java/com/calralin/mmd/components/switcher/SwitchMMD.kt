package com.calralin.mmd.components.switcher

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Calralin MMD Design System switch: a Material 3 [Switch] in the library's onSurface / surface
 * colours.
 *
 * @param checked whether the switch is on.
 * @param onCheckedChange called with the new state when the switch is toggled; null makes the
 *   switch display-only.
 * @param modifier modifier applied to the switch.
 * @param enabled whether the switch reacts to input.
 */
@Composable
fun SwitchMMD(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val colorScheme = MaterialTheme.colorScheme
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        enabled = enabled,
        colors = SwitchDefaults.colors(
            checkedThumbColor = colorScheme.surface,
            checkedTrackColor = colorScheme.onSurface,
            checkedBorderColor = colorScheme.onSurface,
            uncheckedThumbColor = colorScheme.onSurface,
            uncheckedTrackColor = colorScheme.surface,
            uncheckedBorderColor = colorScheme.onSurface,
        ),
    )
}
