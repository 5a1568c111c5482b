/*
 * Forwards the Material 3 bottom sheet default window insets unchanged through a getter.
 */
package com.calralin.mmd.components.bottom_sheet

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable

object ModalBottomSheetContentInsets {
    /**
     * Being composable, this getter can only be read during composition.
     */
    @get:Composable
    val windowInsets: WindowInsets
        get() = BottomSheetDefaults.windowInsets
}
