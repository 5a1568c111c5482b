package com.calralin.mmd.components.bottom_sheet

import androidx.compose.animation.core.animate
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.MutatorMutex
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import kotlin.math.abs
import kotlinx.coroutines.flow.first

/** Position of a [ModalBottomSheetMMD] and the animations that move it. */
@Stable
class SheetStateMMD(val skipPartiallyExpanded: Boolean = false) {
    // How far the sheet is pushed down, as a share of its height: 0 is expanded, 1 hidden.
    internal var offset by mutableFloatStateOf(1f)
        private set

    // Heights in px reported by the sheet's layout.
    internal var sheetHeight by mutableFloatStateOf(0f)
    internal var containerHeight by mutableFloatStateOf(0f)

    private val mutex = MutatorMutex() // a drag stops a running animation

    /** Whether any part of the sheet shows. */
    val isVisible: Boolean get() = offset < 1f

    // The partial position shows half the container; 0 for a shorter sheet.
    private val partialOffset: Float
        get() = if (skipPartiallyExpanded || sheetHeight <= 0f) 0f
        else (1f - containerHeight / 2f / sheetHeight).coerceAtLeast(0f)

    internal val hasPartiallyExpandedState: Boolean get() = partialOffset > 0f

    /** Expands the sheet fully. */
    suspend fun expand() = animateTo { 0f }

    /** Moves the sheet to its partially expanded position, or expands it when it has none. */
    suspend fun partialExpand() = animateTo { partialOffset }

    /** Slides the sheet off screen. */
    suspend fun hide() = animateTo { 1f }

    /**
     * Moves the sheet from where a drag left it to the next position in the fling's direction
     * when [velocity] (px per second, down positive) is fast, else to the nearest position.
     */
    suspend fun settle(velocity: Float) {
        val stops = listOf(0f, partialOffset, 1f)
        // Faster than half the sheet's height per second counts as a fling.
        val fling = velocity / sheetHeight.coerceAtLeast(1f)
        animateTo(velocity) {
            when {
                fling > 0.5f -> stops.first { it > offset || it == 1f }
                fling < -0.5f -> stops.last { it < offset || it == 0f }
                else -> stops.minBy { abs(it - offset) }
            }
        }
    }

    /** Moves the sheet by a drag of [px]. */
    internal fun dragBy(px: Float) {
        if (sheetHeight > 0f) offset = (offset + px / sheetHeight).coerceIn(0f, 1f)
    }

    /** Stops a running animation. */
    internal suspend fun stop() = mutex.mutate(MutatePriority.UserInput) {}

    private suspend fun animateTo(velocity: Float = 0f, target: () -> Float) = mutex.mutate {
        // Waits for the first measurement.
        snapshotFlow { sheetHeight > 0f && containerHeight > 0f }.first { it }
        animate(offset, target(), velocity / sheetHeight) { value, _ -> offset = value }
    }
}

/** Creates and remembers a [SheetStateMMD] that starts hidden. */
@Composable
fun rememberModalBottomSheetStateMMD(skipPartiallyExpanded: Boolean = false): SheetStateMMD =
    remember(skipPartiallyExpanded) { SheetStateMMD(skipPartiallyExpanded) }
