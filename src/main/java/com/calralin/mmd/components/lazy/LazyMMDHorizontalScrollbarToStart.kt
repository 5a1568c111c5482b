/*
 * A suspend block that snaps the list back to its first item, index 0, with no animation.
 */
package com.calralin.mmd.components.lazy

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class LazyMMDHorizontalScrollbarToStart(private val listState: LazyListState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listState.scrollToItem(0)
    }
}
