/*
 * Stores the arguments of one LazyRowMMD call as a (Composer, Int) -> Unit, so the call can be run
 * again. Invoking it passes them to restartLazyRowMMD, which rebuilds the row through
 * runWithComposer, using empty PaddingValues for a null padding and
 * ScrollableDefaults.flingBehavior() for a null fling behaviour.
 */
package com.calralin.mmd.components.lazy

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * All fields are private and immutable, so every invocation passes the same values; with count 3,
 * the row gets items 0, 1 and 2, and each hands its index to content as an Any.
 */
class LazyRowMMDUpdateScope(
    private val modifier: Modifier,
    private val state: LazyListState,
    private val contentPadding: PaddingValues?,
    private val reverseLayout: Boolean,
    private val horizontalArrangement: Arrangement.Horizontal,
    private val verticalAlignment: Alignment.Vertical,
    private val flingBehavior: FlingBehavior?,
    private val count: Int,
    private val content: (Any) -> Unit,
    private val changed: Int,
    private val default: Int,
) : (Composer, Int) -> Unit {
    override operator fun invoke(composer: Composer, changedNow: Int) {
        // Arguments go by position, so this order must match restartLazyRowMMD's parameters.
        // changed and default are the stored flags, and changedNow belongs to this call.
        restartLazyRowMMD(
            modifier,
            state,
            contentPadding,
            reverseLayout,
            horizontalArrangement,
            verticalAlignment,
            flingBehavior,
            count,
            content,
            changed,
            default,
            composer,
            changedNow
        )
    }
}
