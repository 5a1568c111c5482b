package com.calralin.mmd.components.bottom_sheet

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

/**
 * Holds the arguments of a modal bottom sheet and hands them, together with the composer and
 * its flags, to [restartModalBottomSheetMMD] when invoked.
 */
class ModalBottomSheetMMDUpdateScope(
    private val onDismissRequest: () -> Unit,
    private val modifier: Modifier,
    private val sheetState: SheetStateMMD,
    private val tonalElevation: Float,
    private val shape: Shape,
    private val containerColor: Long,
    private val contentColor: Long,
    private val scrimColor: Long,
    private val dragHandle: ((Composer, Int) -> Unit)?,
    private val contentWindowInsets: (Composer, Int) -> WindowInsets,
    private val properties: ModalBottomSheetPropertiesMMD,
    private val content: (ColumnScope, Composer, Int) -> Unit,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
) : (Composer, Int) -> Unit {
    /**
     * Each call replays the arguments stored at construction; only the composer and flag passed in
     * as composer and changedNow differ from call to call.
     */
    override fun invoke(composer: Composer, changedNow: Int) {
        // Order must match restartModalBottomSheetMMD's parameters. Neighbours share types (three
        // Longs, three Ints), so a swap still compiles.
        restartModalBottomSheetMMD(
            onDismissRequest,
            modifier,
            sheetState,
            tonalElevation,
            shape,
            containerColor,
            contentColor,
            scrimColor,
            dragHandle,
            contentWindowInsets,
            properties,
            content,
            changed,
            changed1,
            changed2,
            composer,
            changedNow,
        )
    }
}
