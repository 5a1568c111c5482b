package com.calralin.mmd.components.divider

import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Calralin MMD Design System horizontal divider: a full-width line, onSurface by default to match
 * the library's other dividers.
 *
 * @param modifier modifier applied to the divider.
 * @param thickness height of the line.
 * @param color colour of the line.
 */
@Composable
fun HorizontalDividerMMD(
    modifier: Modifier = Modifier,
    thickness: Dp = 1.dp,
    color: Color = MaterialTheme.colorScheme.onSurface,
) {
    HorizontalDivider(modifier = modifier, thickness = thickness, color = color)
}
