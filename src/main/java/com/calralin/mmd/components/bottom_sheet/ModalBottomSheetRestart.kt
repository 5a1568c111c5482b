/*
 * Rebuilds ModalBottomSheetMMD and ModalBottomSheetContent through runWithComposer from the raw
 * values an update scope stored. Each Float becomes Dp, each Long becomes Color, and each
 * (Composer, Int) lambda is wrapped in a composable lambda that calls it with currentComposer and
 * 0.
 */
package com.calralin.mmd.components.bottom_sheet

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import com.calralin.mmd.internal.runWithComposer
import kotlinx.coroutines.CoroutineScope

// Called by the *UpdateScope classes: Dp comes as Float, Color as its packed Long, and
// composable lambdas in their runtime form. The stored change flags are not needed.

/** Re-runs the [ModalBottomSheetMMD] that a [ModalBottomSheetMMDUpdateScope] stands for. */
internal fun restartModalBottomSheetMMD(
    onDismissRequest: () -> Unit,
    modifier: Modifier,
    sheetState: SheetStateMMD,
    tonalElevation: Float,
    shape: Shape,
    containerColor: Long,
    contentColor: Long,
    scrimColor: Long,
    dragHandle: ((Composer, Int) -> Unit)?,
    contentWindowInsets: (Composer, Int) -> WindowInsets,
    properties: ModalBottomSheetPropertiesMMD,
    content: (ColumnScope, Composer, Int) -> Unit,
    changed: Int,
    changed1: Int,
    changed2: Int,
    composer: Composer,
    changedNow: Int,
) = runWithComposer(composer) {
    // toULong keeps the bits as Color's packed value; Color(Long) alone would read the number as
    // 0xAARRGGBB and build a different colour. A null dragHandle stays null, so no handle is
    // drawn. Arguments go by position and must follow ModalBottomSheetMMD's parameter order.
    ModalBottomSheetMMD(
        onDismissRequest, modifier, sheetState, Dp(tonalElevation), shape,
        Color(containerColor.toULong()), Color(contentColor.toULong()), Color(scrimColor.toULong()),
        dragHandle?.let { h -> @Composable { h(currentComposer, 0) } },
        { contentWindowInsets(currentComposer, 0) }, properties,
        { content(this, currentComposer, 0) },
    )
}

/** Re-runs the [ModalBottomSheetContent] that a [ModalBottomSheetContentUpdateScope] stands for. */
internal fun restartModalBottomSheetContent(
    scope: BoxScope,
    coroutineScope: CoroutineScope,
    onDismissRequest: () -> Unit,
    onDragStopped: (Float) -> Unit,
    modifier: Modifier,
    sheetState: SheetStateMMD,
    tonalElevation: Float,
    shape: Shape,
    containerColor: Long,
    contentColor: Long,
    elevation: Float,
    dragHandle: ((Composer, Int) -> Unit)?,
    contentWindowInsets: (Composer, Int) -> WindowInsets,
    content: (ColumnScope, Composer, Int) -> Unit,
    changed: Int,
    changed1: Int,
    changed2: Int,
    composer: Composer,
    changedNow: Int,
) = runWithComposer(composer) {
    // The insets lambda is always passed, so ModalBottomSheetContent's own inset default never
    // applies on this path; elevation goes back to Dp like tonalElevation.
    ModalBottomSheetContent(
        scope, coroutineScope, onDismissRequest, onDragStopped, modifier, sheetState,
        Dp(tonalElevation), shape, Color(containerColor.toULong()), Color(contentColor.toULong()),
        Dp(elevation), dragHandle?.let { h -> @Composable { h(currentComposer, 0) } },
        { contentWindowInsets(currentComposer, 0) }, { content(this, currentComposer, 0) },
    )
}
