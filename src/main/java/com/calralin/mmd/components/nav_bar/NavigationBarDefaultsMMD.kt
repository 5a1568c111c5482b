/*
 * Holds the navigation bar defaults: a flat surface container with zero elevation, a 2dp onSurface
 * divider along the top, and the Material 3 window insets.
 */
package com.calralin.mmd.components.nav_bar

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

object NavigationBarDefaultsMMD {

    val elevation = 0.dp

    val topDividerHeight = 2.dp

    val topDividerColor
        /**
         * The getter is composable, so each read during composition takes the color from the
         * current MaterialTheme.
         */
        @Composable
        get() = MaterialTheme.colorScheme.onSurface

    val containerColor
        @Composable
        get() = MaterialTheme.colorScheme.surface

    val windowInsets
        @Composable get() = NavigationBarDefaults.windowInsets
}
