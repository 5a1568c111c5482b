package com.calralin.mmd.components.snackbar

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * State of a [SnackbarHostMMD]: the queue of snackbars to show, one at a time.
 *
 * Keep one instance per screen (e.g. `remember { SnackbarHostStateMMD() }`) and call
 * [showSnackbar] from a coroutine.
 */
@Stable
class SnackbarHostStateMMD {

    // Callers wait here in turn, so a second snackbar only appears once the first has gone.
    private val mutex = Mutex()

    /** The snackbar being shown now, or null when none is. */
    var currentSnackbarData: SnackbarDataMMD? by mutableStateOf(null)
        private set

    /**
     * Shows a snackbar and suspends until it goes away: it times out after [duration] (while a
     * [SnackbarHostMMD] shows it), is dismissed, or has its action tapped. A call made while
     * another snackbar is up waits for that one first. Cancelling the calling coroutine removes
     * the snackbar.
     *
     * @param message the text of the snackbar.
     * @param actionLabel label of the action button, or null for no action.
     * @param duration how long the snackbar stays; a snackbar with an action stays
     *   [SnackbarDurationMMD.Long] by default, so there is time to tap it without it blocking the
     *   snackbars queued behind it for good.
     * @param withDismissAction whether the snackbar shows a close button.
     * @return [SnackbarResultMMD.ActionPerformed] if the action was tapped, otherwise
     *   [SnackbarResultMMD.Dismissed].
     */
    suspend fun showSnackbar(
        message: String,
        actionLabel: String? = null,
        duration: SnackbarDurationMMD =
            if (actionLabel == null) SnackbarDurationMMD.Short else SnackbarDurationMMD.Long,
        withDismissAction: Boolean = false,
    ): SnackbarResultMMD = showSnackbar(
        SnackbarVisualsMMD(message, actionLabel, duration, withDismissAction)
    )

    /**
     * Shows a snackbar described by [visuals]; see the overload above for how it ends.
     *
     * @return how the snackbar went away.
     */
    suspend fun showSnackbar(visuals: SnackbarVisualsMMD): SnackbarResultMMD = mutex.withLock {
        try {
            suspendCancellableCoroutine { continuation ->
                currentSnackbarData = SnackbarDataMMDImpl(visuals, continuation)
            }
        } finally {
            currentSnackbarData = null
        }
    }

    /**
     * The data handed to the host; the first of [performAction] and [dismiss] ends the snackbar,
     * and later calls do nothing.
     */
    private class SnackbarDataMMDImpl(
        override val visuals: SnackbarVisualsMMD,
        private val continuation: CancellableContinuation<SnackbarResultMMD>,
    ) : SnackbarDataMMD {

        override fun performAction() {
            if (continuation.isActive) continuation.resume(SnackbarResultMMD.ActionPerformed)
        }

        override fun dismiss() {
            if (continuation.isActive) continuation.resume(SnackbarResultMMD.Dismissed)
        }
    }
}
