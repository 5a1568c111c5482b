package com.valrono.podcast

import com.calralin.mmd.components.snackbar.SnackbarHostStateMMD

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine block that shows the "Fetching latest episodes" snackbar.
 */
fun fetchingEpisodesSnackbar(snackbarHostState: SnackbarHostStateMMD): (suspend CoroutineScope.() -> Unit) {
    // This suspends until the snackbar closes, so it belongs in a launched coroutine.
    return {
        snackbarHostState.showSnackbar(message = "Fetching latest episodes")
    }
}
