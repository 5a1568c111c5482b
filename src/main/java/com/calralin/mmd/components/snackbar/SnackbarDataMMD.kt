/*
 * Contract for a shown snackbar: its visuals plus action and dismiss callbacks.
 */
package com.calralin.mmd.components.snackbar

import androidx.compose.runtime.Immutable

@Immutable
interface SnackbarDataMMD {

    val visuals: SnackbarVisualsMMD

    fun performAction()

    fun dismiss()
}
