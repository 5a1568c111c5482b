package com.calralin.mmd.components.lazy

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.calralin.mmd.internal.runWithComposer
import kotlinx.coroutines.CoroutineScope

// Called by the LazyMMDLambda*, LazyColumnMMDUpdateScope and LazyRowMMDUpdateScope classes; their
// stored flags are not needed. Null padding and fling behaviour take the lists' defaults; each of
// the [count] items calls [content].

/** Re-runs the [LazyMMDHorizontalScrollbar] that a [LazyMMDLambda0] stands for. */
internal fun lazyMMDLambda0(
    modifier: Modifier, coroutineScope: CoroutineScope, info: LazyListLayoutInfo, state: LazyListState,
    onScrollTo: (Int) -> Unit, dirty1: Int, dirty: Int, composer: Composer, changed: Int,
) = runWithComposer(composer) {
    LazyMMDHorizontalScrollbar(modifier, coroutineScope, info, state, onScrollTo)
}

/** Re-runs the [LazyMMDHorizontalScrollbar] that a [LazyMMDLambda10] stands for. */
internal fun lazyMMDLambda10(
    modifier: Modifier, coroutineScope: CoroutineScope, info: LazyListLayoutInfo, state: LazyListState,
    onScrollTo: (Int) -> Unit, dirty1: Int, dirty: Int, composer: Composer, changed: Int,
) = lazyMMDLambda0(modifier, coroutineScope, info, state, onScrollTo, dirty1, dirty, composer, changed)

/** Re-runs the [LazyColumnMMD] that a [LazyColumnMMDUpdateScope] stands for. */
internal fun restartLazyColumnMMD(
    modifier: Modifier, state: LazyListState, contentPadding: PaddingValues?, reverse: Boolean,
    verticalArrangement: Arrangement.Vertical, horizontalAlignment: Alignment.Horizontal,
    flingBehavior: FlingBehavior?, count: Int, content: (Any) -> Unit,
    changed: Int, default: Int, composer: Composer, changedNow: Int,
) = runWithComposer(composer) {
    LazyColumnMMD(
        modifier, state, contentPadding ?: PaddingValues(), reverse, verticalArrangement,
        horizontalAlignment, flingBehavior ?: ScrollableDefaults.flingBehavior(),
    ) { items(count) { content(it) } }
}

/** Re-runs the [LazyRowMMD] that a [LazyRowMMDUpdateScope] stands for. */
internal fun restartLazyRowMMD(
    modifier: Modifier, state: LazyListState, contentPadding: PaddingValues?, reverse: Boolean,
    horizontalArrangement: Arrangement.Horizontal, verticalAlignment: Alignment.Vertical,
    flingBehavior: FlingBehavior?, count: Int, content: (Any) -> Unit,
    changed: Int, default: Int, composer: Composer, changedNow: Int,
) = runWithComposer(composer) {
    LazyRowMMD(
        modifier, state, contentPadding ?: PaddingValues(), reverse, horizontalArrangement,
        verticalAlignment, flingBehavior ?: ScrollableDefaults.flingBehavior(),
    ) { items(count) { content(it) } }
}
