package com.calralin.mmd.components.lazy

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Height of the scrollbar row and size of its chevron buttons. */
private val ScrollbarHeight = 24.dp

/** Height of the thumb and its track inside the row. */
private val ThumbHeight = 6.dp

/**
 * A horizontal scrollbar for a lazy row: a start chevron that jumps to the first item, a track
 * whose thumb marks the visible items and which jumps to the tapped position, and an end chevron
 * that jumps to the last item.
 *
 * @param modifier modifier applied to the scrollbar.
 * @param rowScope scope the jumps run in; it must outlive a tap, e.g. the row's
 *   rememberCoroutineScope().
 * @param info the row's layout as last measured; sizes the thumb and bounds the jumps.
 * @param state the row's scroll state, which the jumps move.
 * @param buttons called with the index of the item each click jumps to.
 */
@Composable
internal fun LazyMMDHorizontalScrollbar(
    modifier: Modifier = Modifier,
    rowScope: CoroutineScope,
    info: LazyListLayoutInfo,
    state: LazyListState,
    buttons: (Int) -> Unit = {},
) {
    val total = info.totalItemsCount
    val visible = info.visibleItemsInfo.size
    val thumbColor = MaterialTheme.colorScheme.onSurface
    val trackColor = MaterialTheme.colorScheme.surfaceVariant
    Row(
        modifier = modifier.height(ScrollbarHeight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
            contentDescription = "Scroll to start",
            modifier = Modifier
                .size(ScrollbarHeight)
                .clickable(enabled = total > 0) {
                    rowScope.launch(block = LazyMMDHorizontalScrollbarToStart(state))
                    buttons(0)
                },
        )
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .pointerInput(total) {
                    detectTapGestures { tap ->
                        if (total > 0) {
                            // The track stands for the whole list, so the tapped fraction of its
                            // width picks the item at the same fraction of the list.
                            val index = (tap.x / size.width * total).toInt().coerceIn(0, total - 1)
                            rowScope.launch(block = LazyMMDHorizontalScrollbarToIndex(state, index))
                            buttons(index)
                        }
                    }
                }
                .drawBehind {
                    val trackHeight = ThumbHeight.toPx()
                    val top = (size.height - trackHeight) / 2f
                    drawRect(trackColor, Offset(0f, top), Size(size.width, trackHeight))
                    if (total > 0) {
                        val start = state.firstVisibleItemIndex.toFloat() / total * size.width
                        val width = visible.coerceAtLeast(1).toFloat() / total * size.width
                        drawRect(thumbColor, Offset(start, top), Size(width, trackHeight))
                    }
                },
        )
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = "Scroll to end",
            modifier = Modifier
                .size(ScrollbarHeight)
                .clickable(enabled = total > 0) {
                    rowScope.launch(block = LazyMMDHorizontalScrollbarToEnd(state, info))
                    buttons(total - 1)
                },
        )
    }
}
