/*
 * Defines the sizes for navigation bar items and a one-color scheme for them, plus helpers that
 * pick an item's text or icon color from its enabled and selected state. Every color comes from
 * the theme's onSurface, so a selected item is not marked by a change of color.
 */
package com.calralin.mmd.components.nav_bar

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object NavigationBarItemDefaultsMMD {

    val indicatorHeight = 4.dp

    val iconSize = 24.dp

    val activeIndicatorHeight = 32.dp

    val containerHeight = 80.dp

    val labelContainerMaxHeight = 38.dp

    val iconContainerMaxSize = 24.dp

    val labelTextFont
        @Composable
        get() = MaterialTheme.typography.labelMedium

    val indicatorColor
        @Composable
        get() = MaterialTheme.colorScheme.onSurface

    @Composable
    fun colors(): NavigationBarItemColors {
        // The selected, unselected and indicator colors are all this one color; only the disabled
        // colors differ, at 75% of its alpha.
        val color = MaterialTheme.colorScheme.onSurface
        return NavigationBarItemColors(
            selectedIconColor = color,
            selectedTextColor = color,
            selectedIndicatorColor = color,
            unselectedIconColor = color,
            unselectedTextColor = color,
            disabledIconColor = color.copy(alpha = 0.75f),
            disabledTextColor = color.copy(alpha = 0.75f),
        )
    }

    fun textColor(colors: NavigationBarItemColors, selected: Boolean, enabled: Boolean): Color =
        when {
            !enabled -> colors.disabledTextColor
            selected -> colors.selectedTextColor
            else -> colors.unselectedTextColor
        }

    fun iconColor(colors: NavigationBarItemColors, selected: Boolean, enabled: Boolean): Color =
        when {
            !enabled -> colors.disabledIconColor
            selected -> colors.selectedIconColor
            else -> colors.unselectedIconColor
        }
}
