package com.calralin.mmd.components.snackbar

/**
 * How a snackbar shown by [SnackbarHostStateMMD.showSnackbar] went away.
 */
enum class SnackbarResultMMD {
    /** The snackbar timed out or was dismissed without its action. */
    Dismissed,

    /** The snackbar's action was tapped. */
    ActionPerformed,
}
