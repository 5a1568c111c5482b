package com.calralin.mmd.components.lazy

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Calralin MMD Design System horizontal list: a foundation [LazyRow] with a
 * [LazyMMDHorizontalScrollbar] under it while the items do not all fit, and one-item steps on the
 * left / right arrow keys while focus is inside it.
 *
 * @param modifier modifier applied to the list and its scrollbar together.
 * @param state the list's scroll state.
 * @param contentPadding padding around the whole content.
 * @param reverseLayout whether items are laid out end to start.
 * @param horizontalArrangement spacing and placement of the items.
 * @param verticalAlignment vertical placement of each item.
 * @param flingBehavior how a fling decays.
 * @param showScrollbar whether the scrollbar may show at all.
 * @param content the list's items, declared with `item` / `items`.
 */
@Composable
fun LazyRowMMD(
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    reverseLayout: Boolean = false,
    horizontalArrangement: Arrangement.Horizontal =
        if (!reverseLayout) Arrangement.Start else Arrangement.End,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    flingBehavior: FlingBehavior = ScrollableDefaults.flingBehavior(),
    showScrollbar: Boolean = true,
    content: LazyListScope.() -> Unit,
) {
    val scope = rememberCoroutineScope()
    Column(modifier = modifier) {
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .onKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                    val first = state.firstVisibleItemIndex
                    val last = state.layoutInfo.totalItemsCount - 1
                    when {
                        event.key == Key.DirectionLeft && first > 0 -> {
                            scope.launch(block = LazyRowMMDScrollOne(state, first - 1))
                            true
                        }
                        event.key == Key.DirectionRight && first < last -> {
                            scope.launch(block = LazyRowMMDScrollTwo(state, first + 1))
                            true
                        }
                        else -> false
                    }
                },
            state = state,
            contentPadding = contentPadding,
            reverseLayout = reverseLayout,
            horizontalArrangement = horizontalArrangement,
            verticalAlignment = verticalAlignment,
            flingBehavior = flingBehavior,
            content = content,
        )
        // The scrollbar reads the row's layout info, so it recomposes as the row scrolls.
        if (showScrollbar && (state.canScrollForward || state.canScrollBackward)) {
            LazyMMDHorizontalScrollbar(
                modifier = Modifier.fillMaxWidth(),
                rowScope = scope,
                info = state.layoutInfo,
                state = state,
            )
        }
    }
}
