/*
 * Supplies default colors, fonts, shape and sizes for the snackbar. The composable getters read
 * the current MaterialTheme, so they can only be called during composition and follow theme
 * changes. The dp values are plain constants that need no theme.
 */
package com.calralin.mmd.components.snackbar

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

object SnackbarDefaultsMMD {
    /**
     * Uses inversePrimary, so the action stands apart from the inverseOnSurface text and dismiss
     * colors.
     */
    val actionContentColor: Color
        @Composable
        get() = MaterialTheme.colorScheme.inversePrimary

    val actionLabelTextFont: TextStyle
        @Composable get() = MaterialTheme.typography.bodyMedium

    val color: Color
        @Composable get() = MaterialTheme.colorScheme.inverseSurface

    val contentColor: Color
        @Composable get() = MaterialTheme.colorScheme.inverseOnSurface

    val dismissActionContentColor: Color
        @Composable get() = MaterialTheme.colorScheme.inverseOnSurface

    val dividerColor: Color
        @Composable get() = MaterialTheme.colorScheme.inverseOnSurface

    val dividerLineHeight = 3.dp

    val elevation = 0.dp

    val shape: Shape
        /**
         * A zero radius gives square corners.
         */
        @Composable get() = RoundedCornerShape(0.dp)

    /**
     * Container height for one line of text; 58 gives the two-line height.
     */
    val singleLineContainerHeight = 48.dp

    val supportingTextFont: TextStyle
        @Composable get() = MaterialTheme.typography.bodyLarge

    val twoLinesContainerHeight = 68.dp
}
