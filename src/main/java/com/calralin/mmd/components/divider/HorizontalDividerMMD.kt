package com.calralin.mmd.components.divider

import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Calralin MMD Design System horizontal divider: a full-width line, onSurface by default. */
@Composable
fun HorizontalDividerMMD(
    modifier: Modifier = Modifier,
    thickness: Dp = 1.dp,
    color: Color = MaterialTheme.colorScheme.onSurface,
) = HorizontalDivider(modifier, thickness, color)
