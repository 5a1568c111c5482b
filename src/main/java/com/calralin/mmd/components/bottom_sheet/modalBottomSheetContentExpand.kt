/*
 * Suspends until sheetState.expand() returns, adding no logic of its own.
 */
package com.calralin.mmd.components.bottom_sheet

internal suspend fun modalBottomSheetContentExpand(sheetState: SheetStateMMD) {
    return sheetState.expand()
}
