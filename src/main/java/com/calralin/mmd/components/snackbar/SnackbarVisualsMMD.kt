package com.calralin.mmd.components.snackbar

/**
 * What a snackbar shows and how long it stays.
 *
 * @property message the text of the snackbar.
 * @property actionLabel label of the action button, or null for no action.
 * @property duration how long the snackbar stays before it dismisses itself.
 * @property withDismissAction whether the snackbar shows a close button.
 */
data class SnackbarVisualsMMD(
    val message: String,
    val actionLabel: String? = null,
    val duration: SnackbarDurationMMD = SnackbarDurationMMD.Short,
    val withDismissAction: Boolean = false,
)
