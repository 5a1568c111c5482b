package com.calralin.mmd.components.bottom_sheet

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Values that BottomSheetDefaultsMMD reads.

/** Background of a sheet, a step off the surface colour. */
internal val dockedContainerColor: Color
    @Composable get() = MaterialTheme.colorScheme.surfaceContainerLow

/** Colour of the drag handle. */
internal val dockedDragHandleColor: Color
    @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant

/** Space above the drag handle. */
internal val DragHandleTopPadding = 16.dp

/** Space between the drag handle and the sheet's content. */
internal val DragHandleBottomPadding = 16.dp
