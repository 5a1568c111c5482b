/*
 * A suspend block that snaps the list state to a caller-chosen item index without animating the
 * move.
 */
package com.calralin.mmd.components.lazy

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class LazyMMDHorizontalScrollbarToIndex(private val listState: LazyListState, private val targetIndex: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listState.scrollToItem(targetIndex)
    }
}
