/*
 * A suspend block that snaps the given list state straight to item newIdx, with no scroll
 * animation.
 */
package com.calralin.mmd.components.lazy

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class LazyColumnMMDScrollDown(private val state: LazyListState, private val newIdx: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        state.scrollToItem(newIdx)
    }
}
