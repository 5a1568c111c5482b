/*
 * Shows the fetching-episodes snackbar in a new coroutine in the given scope for each true value
 * emitted; false values are ignored.
 */
package com.valrono.podcast

import com.calralin.mmd.components.snackbar.SnackbarHostStateMMD
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * FlowCollector that shows a fetching snackbar whenever `true` is emitted.
 */
class FetchingSnackbarCollector(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostStateMMD
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            // Launching lets emit return without waiting for the snackbar, so the upstream flow is
            // not held back.
            scope.launch {
                fetchingEpisodesSnackbar(snackbarHostState)()
            }
        }
    }
}
