package com.calralin.mmd.components.bottom_sheet

/**
 * Suspends until sheetState.hide() returns; callable only from a coroutine.
 */
internal suspend fun ModalBottomSheetMMDHide(sheetState: SheetStateMMD) {
    return sheetState.hide()
}
