package com.calralin.mmd.components.lazy

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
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
 * Calralin MMD Design System vertical list: a foundation [LazyColumn] that also steps one item
 * up or down on the arrow keys while focus is inside it.
 *
 * @param modifier modifier applied to the list.
 * @param state the list's scroll state.
 * @param contentPadding padding around the whole content.
 * @param reverseLayout whether items are laid out bottom to top.
 * @param verticalArrangement spacing and placement of the items.
 * @param horizontalAlignment horizontal placement of each item.
 * @param flingBehavior how a fling decays.
 * @param content the list's items, declared with `item` / `items`.
 */
@Composable
fun LazyColumnMMD(
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    reverseLayout: Boolean = false,
    verticalArrangement: Arrangement.Vertical =
        if (!reverseLayout) Arrangement.Top else Arrangement.Bottom,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    flingBehavior: FlingBehavior = ScrollableDefaults.flingBehavior(),
    content: LazyListScope.() -> Unit,
) {
    val scope = rememberCoroutineScope()
    LazyColumn(
        modifier = modifier.onKeyEvent { event ->
            // Key events bubble from the focused child, so a focused text field in the list sees
            // the arrows first.
            if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
            val first = state.firstVisibleItemIndex
            val last = state.layoutInfo.totalItemsCount - 1
            when {
                event.key == Key.DirectionUp && first > 0 -> {
                    scope.launch(block = LazyColumnMMDScrollOne(state, first - 1))
                    true
                }
                event.key == Key.DirectionDown && first < last -> {
                    scope.launch(block = LazyColumnMMDScrollTwo(state, first + 1))
                    true
                }
                else -> false
            }
        },
        state = state,
        contentPadding = contentPadding,
        reverseLayout = reverseLayout,
        verticalArrangement = verticalArrangement,
        horizontalAlignment = horizontalAlignment,
        flingBehavior = flingBehavior,
        content = content,
    )
}
