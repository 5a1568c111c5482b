package com.calralin.mmd.components.snackbar

/**
 * How long a snackbar stays visible; Indefinite has no timeout.
 */
enum class SnackbarDurationMMD {
    /**
     * Show the snackbar for a short period of time.
     */
    Short,

    /**
     * Show the snackbar for a long period of time.
     */
    Long,

    /**
     * Show the snackbar until it is explicitly dismissed.
     */
    Indefinite
}
