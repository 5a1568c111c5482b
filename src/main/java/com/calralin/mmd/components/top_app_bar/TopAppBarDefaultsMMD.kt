/*
 * Supplies top app bar styling: a divider thickness and color, container and content colors, and
 * window insets taken from the current MaterialTheme or Material 3 defaults, plus a fixed expanded
 * height.
 */
package com.calralin.mmd.components.top_app_bar

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object TopAppBarDefaultsMMD {
    val dividerLineHeight = 3.dp

    /**
     * Must be called during composition because it reads MaterialTheme; the scrolled state uses
     * surfaceContainer rather than surface.
     */
    @Composable
    fun topAppBarColors() = TopAppBarColors(
        containerColor = MaterialTheme.colorScheme.surface,
        scrolledContainerColor = MaterialTheme.colorScheme.surfaceContainer,
        navigationIconContentColor = MaterialTheme.colorScheme.onSurface,
        titleContentColor = MaterialTheme.colorScheme.onSurface,
        actionIconContentColor = MaterialTheme.colorScheme.onSurfaceVariant
    )

    @get:Composable
    val dividerColor: Color
        get() = MaterialTheme.colorScheme.onSurface

    /**
     * Passes the Material 3 default insets through unchanged.
     */
    @get:Composable
    val windowInsets: WindowInsets
        get() = TopAppBarDefaults.windowInsets

    val TopAppBarExpandedHeight = 64.dp
}
