package com.calralin.mmd.components.bottom_sheet

/**
 * Same body as ModalBottomSheetContentPartialExpand; suspends until partialExpand() returns.
 */
internal suspend fun ModalBottomSheetMMDPartialExpand(sheetState: SheetStateMMD) {
    return sheetState.partialExpand()
}
