package com.calralin.mmd.components.tooltip

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Positions the tooltip popup horizontally centered above the anchor,
 * falling back to below if there is no space above.
 */
@Immutable
internal class PlainTooltipPositionProvider(
    private val tooltipAnchorSpacing: Int,
    // Receives the caret direction matching the computed popup position.
    private val onCaretDirectionChange: (CaretDirection) -> Unit
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        // Centers the popup on the anchor. x is not clamped, so it can go negative or past the
        // window edge. For example, anchor left 100, width 40 and popup width 80 give x = 80. Odd
        // width differences lose a pixel to integer division.
        val x = anchorBounds.left + (anchorBounds.width - popupContentSize.width) / 2
        val aboveY = anchorBounds.top - popupContentSize.height - tooltipAnchorSpacing
        val y: Int
        val calculatedCaretDirection: CaretDirection
        // Only the space above is checked. The below position is never compared with windowSize.
        if (aboveY < 0) {
            // if there is not enough space above the tooltip, place it below the anchor
            y = anchorBounds.bottom + tooltipAnchorSpacing
            // the caret points up when the popup is below the anchor
            calculatedCaretDirection = CaretDirection.Up
        } else {
            y = aboveY
            calculatedCaretDirection = CaretDirection.Down
        }
        // Invoked on every position calculation, not only when the direction actually changes.
        onCaretDirectionChange(calculatedCaretDirection)
        return IntOffset(x, y)
    }
}
