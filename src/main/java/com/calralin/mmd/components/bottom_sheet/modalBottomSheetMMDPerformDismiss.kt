package com.calralin.mmd.components.bottom_sheet

/**
 * Perform the dismiss animation of [sheetState].
 */
internal suspend fun modalBottomSheetMMDPerformDismiss(
    sheetState: SheetStateMMD,
) {
    // Same call as modalBottomSheetMMDHide; both end in sheetState.hide().
    return sheetState.hide()
}
