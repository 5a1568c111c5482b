/*
 * Turns the outcome of an add-by-RSS request into UI feedback. On success it announces the
 * followed podcast and closes the add-RSS modal. On failure it shows the error and leaves the
 * modal open.
 */
package com.valrono.podcast

import androidx.compose.runtime.MutableState
import com.valrono.podcast.data.Podcast
import com.calralin.mmd.components.snackbar.SnackbarHostStateMMD
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handler that consumes the result of adding a podcast via RSS and updates UI state.
 */
class AddRssResultHandler(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostStateMMD,
    private val showAddRSSModal: MutableState<Boolean>
) : (Result<Podcast>) -> Unit {
    override fun invoke(result: Result<Podcast>) {
        scope.launch {
            if (result.isSuccess) {
                val podcast = result.getOrNull()
                snackbarHostState.showSnackbar("Now following ${podcast?.title ?: "podcast"}")
                showAddRSSModal.value = false
            } else {
                // Falls back to a generic text when the exception carries no message.
                snackbarHostState.showSnackbar(result.exceptionOrNull()?.message ?: "Failed to add RSS feed")
            }
        }
    }
}
