package com.valrono.podcast

import com.calralin.mmd.components.snackbar.SnackbarHostStateMMD
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine block that shows the "Fetching latest episodes" snackbar on [snackbarHostState]
 * (fetchingEpisodesSnackbar). FetchingSnackbarCollector invokes it inside its launched coroutine,
 * whose scope is the block's receiver.
 */
fun ShowFetchingSnackbar(snackbarHostState: SnackbarHostStateMMD): suspend CoroutineScope.() -> Unit =
    fetchingEpisodesSnackbar(snackbarHostState)
