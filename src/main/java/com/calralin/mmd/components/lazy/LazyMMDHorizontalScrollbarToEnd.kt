/*
 * A suspend block that snaps the list to its last item.
 */
package com.calralin.mmd.components.lazy

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class LazyMMDHorizontalScrollbarToEnd(private val listState: LazyListState, private val layoutInfo: LazyListLayoutInfo) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The index comes from the layout info captured at construction, so a count of 50 items
        // gives index 49.
        listState.scrollToItem(layoutInfo.totalItemsCount - 1)
    }
}
