package com.calralin.mmd.components.bottom_sheet

import androidx.compose.ui.window.SecureFlagPolicy

/** Window properties of a [ModalBottomSheetMMD]: its secure flag, and whether Back dismisses it. */
data class ModalBottomSheetPropertiesMMD(
    val securePolicy: SecureFlagPolicy = SecureFlagPolicy.Inherit,
    val shouldDismissOnBackPress: Boolean = true,
)
