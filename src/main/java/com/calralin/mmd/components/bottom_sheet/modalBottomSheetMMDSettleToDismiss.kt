/*
 * Passes velocity unchanged to sheetState.settle() and suspends until it returns.
 */
package com.calralin.mmd.components.bottom_sheet

internal suspend fun modalBottomSheetMMDSettleToDismiss(sheetState: SheetStateMMD, velocity: Float) {
    return sheetState.settle(velocity)
}
