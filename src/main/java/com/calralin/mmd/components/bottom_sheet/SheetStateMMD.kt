package com.calralin.mmd.components.bottom_sheet

import androidx.compose.animation.core.animate
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.MutatorMutex
import androidx.compose.foundation.gestures.DragScope
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first

/**
 * The positions a modal bottom sheet rests in.
 */
enum class SheetValueMMD {
    /** Off screen below its container. */
    Hidden,

    /** Fully shown. */
    Expanded,

    /** Showing at most half of its container's height. */
    PartiallyExpanded,
}

/**
 * State of a [ModalBottomSheetMMD]: where the sheet rests, and the animations and drags that move
 * it. Create it with [rememberModalBottomSheetStateMMD].
 *
 * A sheet no taller than half its container has no separate partially expanded position: asking
 * for it expands the sheet instead.
 *
 * @param skipPartiallyExpanded whether the sheet skips the partially expanded position and opens
 *   fully.
 * @param density used to turn the fling velocity threshold into pixels.
 * @param initialValue the position the sheet starts in.
 * @param confirmValueChange asked before the sheet settles in a new position; returning false
 *   keeps it where it was.
 */
@Stable
class SheetStateMMD(
    val skipPartiallyExpanded: Boolean,
    density: Density,
    initialValue: SheetValueMMD = SheetValueMMD.Hidden,
    internal val confirmValueChange: (SheetValueMMD) -> Boolean = { true },
) {
    /** The position the sheet rests in, or last rested in while it moves. */
    var currentValue: SheetValueMMD by mutableStateOf(initialValue)
        private set

    /** The position the sheet is moving to, or [currentValue] when it is still. */
    var targetValue: SheetValueMMD by mutableStateOf(initialValue)
        private set

    /** Whether the sheet rests anywhere but [SheetValueMMD.Hidden]. */
    val isVisible: Boolean
        get() = currentValue != SheetValueMMD.Hidden

    /** Whether a partially expanded position distinct from the expanded one exists right now. */
    val hasPartiallyExpandedState: Boolean
        get() = !skipPartiallyExpanded && partialOffset() > 0f

    // Flings faster than this (px per second) move the sheet on to the next position.
    private val velocityThreshold = with(density) { 125.dp.toPx() }

    // Heights in px reported by the sheet's layout: the area the sheet lives in, and the sheet.
    private var containerHeight by mutableFloatStateOf(0f)
    private var sheetHeight by mutableFloatStateOf(0f)

    /**
     * How far in px the sheet's top sits below its expanded position: 0 is expanded and
     * sheetHeight is hidden. NaN until the sheet has been measured.
     */
    internal var offset by mutableFloatStateOf(Float.NaN)
        private set

    // Animations and drags take turns through this, so a drag stops a running animation.
    private val mutex = MutatorMutex()

    // True while an animation or a drag moves the sheet; size reports then leave the offset alone.
    private var moving = false

    /** Drags the sheet by the pointer's vertical movement, down being positive. */
    internal val draggableState: DraggableState = object : DraggableState {
        private val dragScope = object : DragScope {
            override fun dragBy(pixels: Float) = dispatchRawDelta(pixels)
        }

        override suspend fun drag(
            dragPriority: MutatePriority,
            block: suspend DragScope.() -> Unit,
        ) = coroutineScope {
            mutex.mutateWith(dragScope, dragPriority) {
                moving = true
                try {
                    block()
                } finally {
                    moving = false
                }
            }
        }

        override fun dispatchRawDelta(delta: Float) {
            if (!offset.isNaN()) offset = (offset + delta).coerceIn(0f, sheetHeight)
        }
    }

    /** Expands the sheet fully, animating; suspends until it gets there. */
    suspend fun expand() = animateTo(SheetValueMMD.Expanded)

    /**
     * Moves the sheet to its partially expanded position, or expands it when it has none;
     * suspends until it gets there.
     */
    suspend fun partialExpand() = animateTo(SheetValueMMD.PartiallyExpanded)

    /** Slides the sheet off screen; suspends until it is hidden. */
    suspend fun hide() = animateTo(SheetValueMMD.Hidden)

    /**
     * Moves the sheet from wherever a drag left it to a resting position: the next one in the
     * fling's direction when [velocity] (px per second, down positive) is past the threshold,
     * otherwise the nearest.
     */
    suspend fun settle(velocity: Float) {
        if (offset.isNaN()) return
        val positions = buildList {
            add(SheetValueMMD.Expanded to 0f)
            if (hasPartiallyExpandedState) add(SheetValueMMD.PartiallyExpanded to partialOffset())
            add(SheetValueMMD.Hidden to sheetHeight)
        }
        val target = when {
            velocity > velocityThreshold ->
                positions.firstOrNull { it.second > offset } ?: positions.last()
            velocity < -velocityThreshold ->
                positions.lastOrNull { it.second < offset } ?: positions.first()
            else -> positions.minBy { abs(it.second - offset) }
        }.first
        animateTo(if (confirmValueChange(target)) target else currentValue, velocity)
    }

    /** Records the height in px of the area the sheet lives in. */
    internal fun updateContainerHeight(height: Float) {
        containerHeight = height
        if (!offset.isNaN() && !moving) offset = offsetOf(currentValue)
    }

    /**
     * Records the sheet's own height in px. The first report places the sheet at its hidden
     * position, so it slides in from there; later ones keep a still sheet at its resting position.
     */
    internal fun updateSheetHeight(height: Float) {
        sheetHeight = height
        if (offset.isNaN()) {
            offset = height
        } else if (!moving) {
            offset = offsetOf(currentValue)
        }
    }

    private fun partialOffset(): Float = (sheetHeight - containerHeight / 2f).coerceAtLeast(0f)

    private fun offsetOf(value: SheetValueMMD): Float = when (value) {
        SheetValueMMD.Expanded -> 0f
        SheetValueMMD.PartiallyExpanded -> partialOffset()
        SheetValueMMD.Hidden -> sheetHeight
    }

    private suspend fun animateTo(requested: SheetValueMMD, velocity: Float = 0f) {
        mutex.mutate {
            targetValue = requested
            moving = true
            try {
                // Before the first measurement there is nothing to animate from or to, and no way
                // to tell whether a partially expanded position exists.
                snapshotFlow { sheetHeight > 0f && containerHeight > 0f }.first { it }
                val value = if (
                    requested == SheetValueMMD.PartiallyExpanded && !hasPartiallyExpandedState
                ) {
                    SheetValueMMD.Expanded
                } else {
                    requested
                }
                targetValue = value
                animate(offset, offsetOf(value), velocity) { position, _ -> offset = position }
                currentValue = value
            } finally {
                moving = false
                targetValue = currentValue
            }
        }
    }
}

/**
 * Creates and remembers a [SheetStateMMD] that starts hidden.
 *
 * @param skipPartiallyExpanded whether the sheet opens fully instead of partially.
 * @param confirmValueChange asked before the sheet settles in a new position.
 */
@Composable
fun rememberModalBottomSheetStateMMD(
    skipPartiallyExpanded: Boolean = false,
    confirmValueChange: (SheetValueMMD) -> Boolean = { true },
): SheetStateMMD {
    val density = LocalDensity.current
    return remember(skipPartiallyExpanded, density) {
        SheetStateMMD(skipPartiallyExpanded, density, confirmValueChange = confirmValueChange)
    }
}
