package com.calralin.mmd.components.tooltip

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider

object TooltipDefaultsMMD {

    val cornerRadius = 8.dp

    /** Padding values applied to the tooltip content */
    val contentPadding = PaddingValues(8.dp)

    /** Size of caret */
    val caretSize = DpSize(16.dp, 8.dp)

    @get:Composable
    val containerColor: Color
        get() = MaterialTheme.colorScheme.background

    @get:Composable
    val contentColor: Color
        get() = MaterialTheme.colorScheme.onBackground

    private val SpacingBetweenTooltipAndAnchor = 4.dp

    val borderWidth: Dp = 3.dp

    val borderColor: Color
        @Composable
        get() = MaterialTheme.colorScheme.primary

    /**
     * Down matches the default above-anchor placement.
     */
    internal val LocalCaretDirection = compositionLocalOf { CaretDirection.Down }

    /**
     * Creates a [PlainTooltipPositionProvider] that positions the popup above the anchor,
     * horizontally centered, or below it when there is no space above.
     *
     * @see [PlainTooltipPositionProvider]
     *
     * @param spacingBetweenTooltipAndAnchor the spacing between the tooltip and the anchor layout
     */
    @Composable
    fun rememberPlainTooltipPositionProvider(
        spacingBetweenTooltipAndAnchor: Dp = SpacingBetweenTooltipAndAnchor,
        onCaretDirectionChange: (CaretDirection) -> Unit
    ): PopupPositionProvider {
        // Rounded to whole pixels because the provider works with integer offsets. For example,
        // 4.dp at density 2.75 gives 11 px.
        val tooltipAnchorSpacing = with(LocalDensity.current) {
            spacingBetweenTooltipAndAnchor.roundToPx()
        }

        // The callback is a key, so passing a new lambda instance on each recomposition recreates
        // the provider. Callers should keep the lambda stable.
        return remember(tooltipAnchorSpacing, onCaretDirectionChange) {
            PlainTooltipPositionProvider(
                tooltipAnchorSpacing = tooltipAnchorSpacing,
                onCaretDirectionChange = onCaretDirectionChange
            )
        }
    }
}
