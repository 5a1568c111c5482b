/*
 * Draws a thin dashed horizontal line across the full available width, in the theme's
 * outline-variant colour. Rows in this package draw it under themselves; a start padding in the
 * modifier shortens it from the left.
 */
package com.valrono.podcast.ui.common

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A full-width dashed line between list rows; a start padding in [modifier] shortens it. */
@Composable
fun DashedDivider(modifier: Modifier = Modifier, thickness: Dp = 1.dp) {
    val color = MaterialTheme.colorScheme.outlineVariant
    // The canvas is exactly as tall as the stroke, so the line takes no extra vertical space
    // between rows.
    Canvas(modifier.fillMaxWidth().height(thickness)) {
        // Drawing on the vertical midline keeps the whole stroke inside the canvas, because half
        // of it lies on each side of y.
        val y = size.height / 2
        // Each dash is 6dp long with a 4dp gap, converted to pixels for the current screen
        // density.
        val dash = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx()))
        drawLine(color, Offset(0f, y), Offset(size.width, y), thickness.toPx(), pathEffect = dash)
    }
}
