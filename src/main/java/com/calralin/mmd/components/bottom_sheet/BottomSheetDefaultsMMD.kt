package com.calralin.mmd.components.bottom_sheet

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Default values for [BottomSheetScaffold] and [BottomSheet].
 */
object BottomSheetDefaultsMMD {

    /** The default shape of an expanded bottom sheet. */
    val ExpandedShape: Shape
        @Composable
        get() = RectangleShape

    /** The default color of a docked sheet. */
    val ContainerColor: Color
        @Composable
        get() = dockedContainerColor

    /** The default color of the scrim overlay for background content. */
    val ScrimColor: Color
        /**
         * Transparent, so background content is not dimmed while the sheet shows.
         */
        @Composable
        get() = Color.Transparent

    /** The maximum width of the bottom sheet component. */
    val SheetMaxWidth: Dp = 640.dp

    /** The bottom window insets. This is used to determine bottom content padding. */
    val windowInsets: WindowInsets
        /**
         * Only the bottom side of the safe-drawing insets is kept; top and side insets never pad
         * sheet content.
         */
        @Composable get() = WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)

    /**
     * The default drag handle of a [BottomSheetScaffold] and [BottomSheet].
     */
    @Composable
    fun DragHandle(
        modifier: Modifier = Modifier,
        shape: Shape = RectangleShape,
        color: Color = dockedDragHandleColor
    ) {
        // Content is empty, so the handle is just the painted shape and its size comes from the
        // caller's modifier; the padding adds space above and below it.
        Surface(
            modifier = modifier
                .padding(top = DragHandleTopPadding, bottom = DragHandleBottomPadding),
            shape = shape,
            color = color,
            content = {}
        )
    }
}
