package com.calralin.mmd.components.bottom_sheet

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the arguments of the bottom sheet content and hands them, together with the composer
 * and its flags, to [restartModalBottomSheetContent] when invoked.
 */
class ModalBottomSheetContentUpdateScope(
    private val scope: BoxScope,
    private val coroutineScope: CoroutineScope,
    private val onDismissRequest: () -> Unit,
    private val onDragStopped: (Float) -> Unit,
    private val modifier: Modifier,
    private val sheetState: SheetStateMMD,
    private val tonalElevation: Float,
    private val shape: Shape,
    private val containerColor: Long,
    private val contentColor: Long,
    private val elevation: Float,
    private val dragHandle: ((Composer, Int) -> Unit)?,
    private val contentWindowInsets: (Composer, Int) -> WindowInsets,
    private val content: (ColumnScope, Composer, Int) -> Unit,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
) : (Composer, Int) -> Unit {
    /**
     * Each call replays the arguments stored at construction; only the composer and flag passed in
     * as composer and changedNow differ between calls.
     */
    override fun invoke(composer: Composer, changedNow: Int) {
        // Order must match restartModalBottomSheetContent's parameters. tonalElevation and
        // elevation are both Float, the colours Long and the flags Int, so swaps compile silently.
        restartModalBottomSheetContent(
            scope,
            coroutineScope,
            onDismissRequest,
            onDragStopped,
            modifier,
            sheetState,
            tonalElevation,
            shape,
            containerColor,
            contentColor,
            elevation,
            dragHandle,
            contentWindowInsets,
            content,
            changed,
            changed1,
            changed2,
            composer,
            changedNow,
        )
    }
}
