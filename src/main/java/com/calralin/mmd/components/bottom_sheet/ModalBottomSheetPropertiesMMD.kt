package com.calralin.mmd.components.bottom_sheet

import androidx.compose.ui.window.SecureFlagPolicy

/**
 * Window properties of a [ModalBottomSheetMMD].
 *
 * @property securePolicy whether the sheet's window is secure (kept out of screenshots and
 *   non-secure displays).
 * @property shouldDismissOnBackPress whether Back hides the sheet and calls its onDismissRequest.
 */
data class ModalBottomSheetPropertiesMMD(
    val securePolicy: SecureFlagPolicy = SecureFlagPolicy.Inherit,
    val shouldDismissOnBackPress: Boolean = true,
)
