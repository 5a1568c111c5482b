/*
 * Suspends until sheetState.partialExpand() returns, adding no logic of its own.
 */
package com.calralin.mmd.components.bottom_sheet

internal suspend fun modalBottomSheetContentPartialExpand(sheetState: SheetStateMMD) {
    return sheetState.partialExpand()
}
