package com.calralin.mmd.components.bottom_sheet

/**
 * Same body as modalBottomSheetContentPartialExpand; suspends until partialExpand() returns.
 */
internal suspend fun modalBottomSheetMMDPartialExpand(sheetState: SheetStateMMD) {
    return sheetState.partialExpand()
}
