/*
 * Wraps the Material 3 filled and outlined buttons with square corners by passing RectangleShape
 * as their shape, handing the other arguments through. OutlinedButtonMMD also draws its own 1 dp
 * outline in the theme's onSurface colour, a quarter opaque when disabled.
 */
package com.calralin.mmd.components.buttons

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp

/** Calralin MMD Design System filled button: a square-cornered [Button]. */
@Composable
fun ButtonMMD(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit,
) = Button(
    onClick, modifier, enabled, RectangleShape, colors,
    contentPadding = contentPadding, content = content,
)

/** Calralin MMD Design System outlined button: a square-cornered [OutlinedButton]. */
@Composable
fun OutlinedButtonMMD(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.outlinedButtonColors(),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit,
) {
    // The outline fades with the content when disabled.
    val outline = MaterialTheme.colorScheme.onSurface.copy(alpha = if (enabled) 1f else 0.25f)
    // The first five arguments fill OutlinedButton's onClick, modifier, enabled, shape and colors
    // by position; the given border replaces the default outline, so the outline follows enabled
    // only through its alpha, not through colors.
    OutlinedButton(
        onClick, modifier, enabled, RectangleShape, colors,
        border = BorderStroke(1.dp, outline), contentPadding = contentPadding, content = content,
    )
}
