/*
 * Wraps LazyColumn and LazyRow so direction keys step one item, and adds a scrollbar under the
 * row. arrowSteps turns a key-down into a step object for the item before or after the first
 * visible one and launches it in the composable's coroutine scope; the column and row steps jump
 * with scrollToItem. The row shows LazyMMDHorizontalScrollbar only while it can scroll; the bar
 * draws a thumb from the first visible index and the visible count, and its chevrons and track
 * launch steps, then report the index through onScrollTo.
 */
package com.calralin.mmd.components.lazy

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The type of the LazyColumnMMDScroll*, LazyRowMMDScroll* and LazyMMDHorizontalScrollbarTo* steps.
private typealias Step = suspend (CoroutineScope) -> Unit

/** Calralin MMD Design System vertical list: a [LazyColumn] stepping one item on up / down keys. */
@Composable
fun LazyColumnMMD(
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    contentPadding: PaddingValues = PaddingValues(),
    reverseLayout: Boolean = false,
    verticalArrangement: Arrangement.Vertical =
        if (!reverseLayout) Arrangement.Top else Arrangement.Bottom,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    flingBehavior: FlingBehavior = ScrollableDefaults.flingBehavior(),
    content: LazyListScope.() -> Unit,
) {
    // Steps run in this scope, so one still running is cancelled when the list leaves composition.
    val scope = rememberCoroutineScope()
    // The key handler sits on the caller's modifier, so it gets key events only while focus is on
    // the list or inside it.
    LazyColumn(
        modifier.arrowSteps(
            state, scope, Key.DirectionUp, Key.DirectionDown,
            ::LazyColumnMMDScrollUp, ::LazyColumnMMDScrollDown,
        ),
        state, contentPadding, reverseLayout, verticalArrangement, horizontalAlignment,
        flingBehavior, content = content,
    )
}

/** Calralin MMD Design System horizontal list: a [LazyRow] with a scrollbar. */
@Composable
fun LazyRowMMD(
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    contentPadding: PaddingValues = PaddingValues(),
    reverseLayout: Boolean = false,
    horizontalArrangement: Arrangement.Horizontal =
        if (!reverseLayout) Arrangement.Start else Arrangement.End,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    flingBehavior: FlingBehavior = ScrollableDefaults.flingBehavior(),
    content: LazyListScope.() -> Unit,
) {
    val scope = rememberCoroutineScope()
    Column(modifier) {
        LazyRow(
            Modifier.fillMaxWidth().arrowSteps(
                state, scope, Key.DirectionLeft, Key.DirectionRight,
                ::LazyRowMMDScrollLeft, ::LazyRowMMDScrollRight,
            ),
            state, contentPadding, reverseLayout, horizontalArrangement, verticalAlignment,
            flingBehavior, content = content,
        )
        // Reading these in composition recomposes the row when they change; a row whose items all
        // fit shows no bar.
        if (state.canScrollForward || state.canScrollBackward) {
            LazyMMDHorizontalScrollbar(Modifier.fillMaxWidth(), scope, state.layoutInfo, state)
        }
    }
}

// On the back / forward keys, steps to the item before / after the first visible one.
private fun Modifier.arrowSteps(
    state: LazyListState, scope: CoroutineScope, back: Key, forward: Key,
    stepBack: (LazyListState, Int) -> Step,
    stepForward: (LazyListState, Int) -> Step,
) = onKeyEvent { event ->
    val first = state.firstVisibleItemIndex
    // Key-up gives null. With 10 items and the first visible at 9, forward finds no later item and
    // gives null, as back does at index 0.
    val step = when {
        event.type != KeyEventType.KeyDown -> null
        event.key == back && first > 0 -> stepBack(state, first - 1)
        event.key == forward && first < state.layoutInfo.totalItemsCount - 1 ->
            stepForward(state, first + 1)
        else -> null
    }
    // Returns true, consuming the key, only when a step was launched; otherwise the event goes on
    // to other handlers.
    step?.let { scope.launch(block = it) } != null
}

/** A lazy row's scrollbar: chevrons to the first / last item, and a track to tap into. */
@Composable
internal fun LazyMMDHorizontalScrollbar(
    modifier: Modifier = Modifier,
    coroutineScope: CoroutineScope,
    info: LazyListLayoutInfo,
    state: LazyListState,
    onScrollTo: (Int) -> Unit = {},
) {
    val total = info.totalItemsCount
    val colors = MaterialTheme.colorScheme
    // onScrollTo runs right after the launch, before the scroll has finished.
    fun jump(index: Int, to: Step) {
        coroutineScope.launch(block = to)
        onScrollTo(index)
    }
    Row(modifier.height(24.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Scroll to start",
            Modifier.size(24.dp).clickable(total > 0) {
                jump(0, LazyMMDHorizontalScrollbarToStart(state))
            },
        )
        Box(
            Modifier
                .weight(1f)
                .fillMaxHeight()
                .pointerInput(total) {
                    // The tapped share of the track picks the item at that share of the list.
                    detectTapGestures { tap ->
                        val index = (tap.x / size.width * total).toInt().coerceAtMost(total - 1)
                        // On a 300 px track over 10 items, x = 150 gives 5; an x at the very edge
                        // gives 10, which coerceAtMost caps at 9. An empty list would give −1, so
                        // nothing jumps unless total > 0.
                        if (total > 0) jump(index, LazyMMDHorizontalScrollbarToIndex(state, index))
                    }
                }
                .drawBehind {
                    // The 6 dp track is centred in the row's 24 dp height: top = (24 − 6) / 2 = 9
                    // dp.
                    val h = 6.dp.toPx()
                    val top = (size.height - h) / 2f
                    drawRect(colors.surfaceVariant, Offset(0f, top), Size(size.width, h))
                    if (total > 0) {
                        // With 20 items, the first visible at 5, 4 visible and a 400 px track, the
                        // thumb starts at 100 px and is 80 px wide; shown is at least 1, so the
                        // thumb never has zero width.
                        val start = state.firstVisibleItemIndex.toFloat() / total * size.width
                        val shown = info.visibleItemsInfo.size.coerceAtLeast(1)
                        val width = shown.toFloat() / total * size.width
                        drawRect(colors.onSurface, Offset(start, top), Size(width, h))
                    }
                },
        )
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight, "Scroll to end",
            Modifier.size(24.dp).clickable(total > 0) {
                // The chevron is disabled on an empty list, so total − 1 is never −1 here.
                jump(total - 1, LazyMMDHorizontalScrollbarToEnd(state, info))
            },
        )
    }
}
