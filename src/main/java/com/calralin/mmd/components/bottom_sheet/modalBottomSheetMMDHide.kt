/*
 * Forwards to sheetState.hide() and suspends until that call returns.
 */
package com.calralin.mmd.components.bottom_sheet

internal suspend fun modalBottomSheetMMDHide(sheetState: SheetStateMMD) {
    return sheetState.hide()
}
