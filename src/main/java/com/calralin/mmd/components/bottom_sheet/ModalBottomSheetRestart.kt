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

// The restart functions below are called by ModalBottomSheetMMDUpdateScope and
// ModalBottomSheetContentUpdateScope with the Composer they are handed, and re-run their
// composable in it through runWithComposer. Dp arrives as its Float value and Color as its packed
// Long; composable lambdas arrive in their runtime form, taking the Composer and a flag, and are
// called back with the current Composer. The stored change flags belong to the old call and are
// not needed: every argument is passed explicitly.

/**
 * Re-runs the [ModalBottomSheetMMD] that a [ModalBottomSheetMMDUpdateScope] stands for.
 */
internal fun restartModalBottomSheetMMD(
    onDismissRequest: () -> Unit,
    modifier: Modifier,
    sheetState: SheetStateMMD,
    tonalElevation: Float,
    shape: Shape,
    containerColor: Long,
    contentColor: Long,
    scrimColor: Long,
    dragHandle: Function2<Composer, Int, Unit>?,
    contentWindowInsets: Function2<Composer, Int, WindowInsets>,
    properties: ModalBottomSheetPropertiesMMD,
    content: Function3<ColumnScope, Composer, Int, Unit>,
    changed: Int,
    changed1: Int,
    changed2: Int,
    composer: Composer,
    changedNow: Int,
) {
    runWithComposer(composer) {
        ModalBottomSheetMMD(
            onDismissRequest = onDismissRequest,
            modifier = modifier,
            sheetState = sheetState,
            tonalElevation = Dp(tonalElevation),
            shape = shape,
            containerColor = Color(containerColor.toULong()),
            contentColor = Color(contentColor.toULong()),
            scrimColor = Color(scrimColor.toULong()),
            dragHandle = dragHandle?.let { handle -> @Composable { handle(currentComposer, 0) } },
            contentWindowInsets = { contentWindowInsets(currentComposer, 0) },
            properties = properties,
            content = { content(this, currentComposer, 0) },
        )
    }
}

/**
 * Re-runs the [ModalBottomSheetContent] that a [ModalBottomSheetContentUpdateScope] stands for.
 */
internal fun restartModalBottomSheetContent(
    scope: BoxScope,
    coroutineScope: CoroutineScope,
    onDismissRequest: () -> Unit,
    onValueChange: (Float) -> Unit,
    modifier: Modifier,
    sheetState: SheetStateMMD,
    tonalElevation: Float,
    shape: Shape,
    containerColor: Long,
    contentColor: Long,
    elevation: Float,
    dragHandle: Function2<Composer, Int, Unit>?,
    contentWindowInsets: Function2<Composer, Int, WindowInsets>,
    content: Function3<ColumnScope, Composer, Int, Unit>,
    changed: Int,
    changed1: Int,
    changed2: Int,
    composer: Composer,
    changedNow: Int,
) {
    runWithComposer(composer) {
        ModalBottomSheetContent(
            scope = scope,
            coroutineScope = coroutineScope,
            onDismissRequest = onDismissRequest,
            onValueChange = onValueChange,
            modifier = modifier,
            sheetState = sheetState,
            tonalElevation = Dp(tonalElevation),
            shape = shape,
            containerColor = Color(containerColor.toULong()),
            contentColor = Color(contentColor.toULong()),
            elevation = Dp(elevation),
            dragHandle = dragHandle?.let { handle -> @Composable { handle(currentComposer, 0) } },
            contentWindowInsets = { contentWindowInsets(currentComposer, 0) },
            content = { content(this, currentComposer, 0) },
        )
    }
}
