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

/**
 * Calralin MMD Design System filled button: a Material 3 [Button] with square corners, like the
 * library's other containers.
 *
 * @param onClick called when the button is tapped.
 * @param modifier modifier applied to the button.
 * @param enabled whether the button reacts to taps; a disabled button is drawn in the disabled
 *   colours of [colors].
 * @param colors container and content colours.
 * @param contentPadding padding between the button's edge and its content.
 * @param content the button's content, laid out in a row.
 */
@Composable
fun ButtonMMD(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RectangleShape,
        colors = colors,
        contentPadding = contentPadding,
        content = content,
    )
}

/**
 * Calralin MMD Design System outlined button: a Material 3 [OutlinedButton] with square corners
 * and an onSurface outline.
 *
 * @param onClick called when the button is tapped.
 * @param modifier modifier applied to the button.
 * @param enabled whether the button reacts to taps.
 * @param colors container and content colours.
 * @param contentPadding padding between the button's edge and its content.
 * @param content the button's content, laid out in a row.
 */
@Composable
fun OutlinedButtonMMD(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.outlinedButtonColors(),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit,
) {
    // The outline fades like the content when disabled, so a disabled button does not look
    // tappable.
    val outlineColor = if (enabled) {
        MaterialTheme.colorScheme.onSurface
    } else {
        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f)
    }
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RectangleShape,
        colors = colors,
        border = BorderStroke(1.dp, outlineColor),
        contentPadding = contentPadding,
        content = content,
    )
}
