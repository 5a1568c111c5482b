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
import androidx.compose.ui.unit.dp
import com.calralin.mmd.internal.runWithComposer
import kotlinx.coroutines.CoroutineScope

// The restart functions below are called by the given LazyMMDLambda* classes with the Composer
// they are handed, and re-run their composable in it through runWithComposer. The stored change /
// default flags belong to the old call and are not needed: every argument is passed explicitly.

/**
 * Re-runs the [LazyMMDHorizontalScrollbar] that a [LazyMMDLambda0] stands for.
 */
internal fun lazyMMDLambda0(
    modifier: Modifier,
    rowScope: CoroutineScope,
    info: LazyListLayoutInfo,
    state: LazyListState,
    buttons: (Int) -> Unit,
    dirty1: Int,
    dirty: Int,
    composer: Composer,
    changed: Int,
) {
    runWithComposer(composer) {
        LazyMMDHorizontalScrollbar(modifier, rowScope, info, state, buttons)
    }
}

/**
 * Re-runs the [LazyMMDHorizontalScrollbar] that a [LazyMMDLambda10] stands for.
 */
internal fun lazyMMDLambda10(
    modifier: Modifier,
    rowScope: CoroutineScope,
    info: LazyListLayoutInfo,
    state: LazyListState,
    buttons: (Int) -> Unit,
    dirty1: Int,
    dirty: Int,
    composer: Composer,
    changed: Int,
) {
    runWithComposer(composer) {
        LazyMMDHorizontalScrollbar(modifier, rowScope, info, state, buttons)
    }
}

/**
 * Re-runs the [LazyColumnMMD] that a [LazyMMDLambda3] stands for: [count] items, each of which
 * calls [content] with its index. Null padding and fling behaviour take the column's defaults.
 */
internal fun lazyMMDLambda3(
    modifier: Modifier,
    state: LazyListState,
    contentPadding: PaddingValues?,
    reverseLayout: Boolean,
    verticalArrangement: Arrangement.Vertical,
    horizontalAlignment: Alignment.Horizontal,
    flingBehavior: FlingBehavior?,
    count: Int,
    content: (Any) -> Unit,
    changed: Int,
    default: Int,
    composer: Composer,
    changedNow: Int,
) {
    runWithComposer(composer) {
        LazyColumnMMD(
            modifier = modifier,
            state = state,
            contentPadding = contentPadding ?: PaddingValues(0.dp),
            reverseLayout = reverseLayout,
            verticalArrangement = verticalArrangement,
            horizontalAlignment = horizontalAlignment,
            flingBehavior = flingBehavior ?: ScrollableDefaults.flingBehavior(),
        ) {
            items(count) { index -> content(index) }
        }
    }
}

/**
 * Re-runs the [LazyRowMMD] that a [LazyMMDLambda8] stands for: [count] items, each of which calls
 * [content] with its index. Null padding and fling behaviour take the row's defaults.
 */
internal fun lazyMMDLambda8(
    modifier: Modifier,
    state: LazyListState,
    contentPadding: PaddingValues?,
    reverseLayout: Boolean,
    horizontalArrangement: Arrangement.Horizontal,
    verticalAlignment: Alignment.Vertical,
    flingBehavior: FlingBehavior?,
    count: Int,
    content: (Any) -> Unit,
    changed: Int,
    default: Int,
    composer: Composer,
    changedNow: Int,
) {
    runWithComposer(composer) {
        LazyRowMMD(
            modifier = modifier,
            state = state,
            contentPadding = contentPadding ?: PaddingValues(0.dp),
            reverseLayout = reverseLayout,
            horizontalArrangement = horizontalArrangement,
            verticalAlignment = verticalAlignment,
            flingBehavior = flingBehavior ?: ScrollableDefaults.flingBehavior(),
        ) {
            items(count) { index -> content(index) }
        }
    }
}
