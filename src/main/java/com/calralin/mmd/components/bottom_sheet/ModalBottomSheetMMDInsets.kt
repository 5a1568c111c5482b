/*
 * Exposes BottomSheetDefaultsMMD.windowInsets unchanged, through a getter readable only from
 * composable code.
 */
package com.calralin.mmd.components.bottom_sheet

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable

object ModalBottomSheetMMDInsets {
    @get:Composable
    val windowInsets: WindowInsets
        get() = BottomSheetDefaultsMMD.windowInsets
}
