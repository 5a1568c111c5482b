package com.calralin.mmd.components.tooltip

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/** Minimum width of the tooltip. */
val MinWidth = 48.dp

/** Maximum width of the tooltip. */
val MaxWidth = 280.dp

/** Minimum height of the tooltip. */
val MinHeight = 40.dp

/**
 * Calralin MMD Design System Tooltip
 *
 * A small Tooltip used to give contextual information to users.
 *
 * @param modifier Modifier to be applied to the Tooltip.
 * @param caretSize Size of the caret (arrow) on the Tooltip. If set to [DpSize.Unspecified],
 *   the rectangle takes the full height.
 * @param caretDirection Direction of the caret (arrow) on the Tooltip. Default is [CaretDirection.Auto],
 *   which uses the direction provided by the surrounding composition.
 * @param containerColor Background color of the Tooltip.
 * @param contentColor Color of the content inside the Tooltip.
 * @param borderColor Color of the border of the Tooltip.
 * @param borderWidth Width of the border of the Tooltip.
 * @param cornerRadius Corner radius of the Tooltip.
 * @param contentPadding Padding inside the Tooltip.
 * @param content The content to be displayed inside the Tooltip.
 */
@Composable
fun TooltipMMD(
    modifier: Modifier = Modifier,
    caretSize: DpSize = TooltipDefaultsMMD.caretSize,
    caretDirection: CaretDirection = CaretDirection.Auto,
    containerColor: Color = TooltipDefaultsMMD.containerColor,
    contentColor: Color = TooltipDefaultsMMD.contentColor,
    borderColor: Color = TooltipDefaultsMMD.borderColor,
    borderWidth: Dp = TooltipDefaultsMMD.borderWidth,
    cornerRadius: Dp = TooltipDefaultsMMD.cornerRadius,
    contentPadding: PaddingValues = TooltipDefaultsMMD.contentPadding,
    content: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    val borderWidthPx = with(density) { borderWidth.toPx() }
    val caretWidthPx = with(density) { caretSize.width.toPx() }
    val caretHeightPx = with(density) { caretSize.height.toPx() }
    val radiusPx = with(density) { cornerRadius.toPx() }

    val autoCaretDirection = TooltipDefaultsMMD.LocalCaretDirection.current
    // Only an explicit Auto defers to the composition local. Every later check compares this
    // resolved value against Up or Down.
    val effectiveCaretDirection = when (caretDirection) {
        CaretDirection.Auto -> autoCaretDirection
        else -> caretDirection
    }

    // There is no maximum height, so long content grows the tooltip downward. The caret band
    // counts toward the minimum height.
    Box(
        modifier = modifier
            .sizeIn(minWidth = MinWidth, minHeight = MinHeight, maxWidth = MaxWidth)
            .drawBehind {
                // Build the filled shape: rounded rect (minus caret space) + triangle caret
                val roundRectTop = if (caretSize != DpSize.Unspecified && effectiveCaretDirection == CaretDirection.Up) {
                    caretHeightPx
                } else {
                    0f
                }
                val roundRectBottom = if (
                    caretSize != DpSize.Unspecified &&
                    effectiveCaretDirection == CaretDirection.Down
                ) {
                    // The rect is shortened by the caret height, leaving that band for the caret.
                    // For example, with a 60px height and a 12px caret, the rect ends at 48 and
                    // the caret tip reaches 60.
                    size.height - caretHeightPx
                } else {
                    size.height
                }
                val roundRect = RoundRect(
                    left = 0f,
                    top = roundRectTop,
                    right = size.width,
                    bottom = roundRectBottom,
                    cornerRadius = CornerRadius(radiusPx, radiusPx),
                )
                val roundRectPath = Path().apply { addRoundRect(roundRect) }

                // Build the caret path
                val caretPath = Path()
                // The caret is always centred horizontally. For example, with a 200px width and a
                // 16px caret, the base runs from 92 to 108 and the tip sits at 100.
                val centerX = size.width / 2f
                if (effectiveCaretDirection == CaretDirection.Down) {
                    caretPath.moveTo(centerX - caretWidthPx / 2f, roundRectBottom)
                    caretPath.lineTo(centerX, roundRectBottom + caretHeightPx)
                    caretPath.lineTo(centerX + caretWidthPx / 2f, roundRectBottom)
                    caretPath.close()
                } else {
                    caretPath.moveTo(centerX - caretWidthPx / 2f, roundRectTop)
                    caretPath.lineTo(centerX, roundRectTop - caretHeightPx)
                    caretPath.lineTo(centerX + caretWidthPx / 2f, roundRectTop)
                    caretPath.close()
                }

                // Union merges the rounded rect and the caret into one outline, so the stroke
                // below traces a single edge and draws no line across the caret base.
                val combinedPath = Path.combine(PathOperation.Union, roundRectPath, caretPath)
                drawPath(path = combinedPath, color = containerColor)
                // The fill is drawn first so the border lies on top. The stroke is centred on the
                // outline, so half of borderWidthPx falls outside the fill.
                drawPath(
                    path = combinedPath,
                    color = borderColor,
                    style = Stroke(width = borderWidthPx),
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        CompositionLocalProvider(
            LocalContentColor provides contentColor,
            LocalTextStyle provides MaterialTheme.typography.labelLarge,
        ) {
            // The caret band is added to the padding on the caret side so content stays inside the
            // rounded rect. For example, 8.dp top padding with a 6.dp caret gives a 14.dp top
            // inset.
            val top = if (effectiveCaretDirection == CaretDirection.Up) {
                contentPadding.calculateTopPadding() + caretSize.height
            } else {
                contentPadding.calculateTopPadding()
            }
            val bottom = if (effectiveCaretDirection == CaretDirection.Down) {
                contentPadding.calculateBottomPadding() + caretSize.height
            } else {
                contentPadding.calculateBottomPadding()
            }
            // Start and end are read as left-to-right values, and padding() then applies them at
            // start and end in the current layout direction.
            Box(
                modifier = Modifier.padding(
                    start = contentPadding.calculateStartPadding(LayoutDirection.Ltr),
                    top = top,
                    end = contentPadding.calculateEndPadding(LayoutDirection.Ltr),
                    bottom = bottom,
                ),
                contentAlignment = Alignment.TopStart,
            ) {
                content()
            }
        }
    }
}
