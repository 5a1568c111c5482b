/*
 * Fills the navigation bar row with one item per entry in navItems, marking the item whose route
 * matches the current destination or any parent graph, and delegating clicks and icons to
 * NavItemClick and NavItemIcon.
 */
package com.valrono.podcast

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavDestination.Companion.hierarchy

import com.calralin.mmd.components.nav_bar.NavigationBarItemMMD

class NavBarContent(
    private val currentDestination: NavDestination?,
    private val navController: NavHostController,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        for (screen in navItems) {
            // A null destination makes the chain null, and == true turns that into false, so no
            // item is selected; checking the hierarchy also selects an item for nested
            // destinations.
            val isSelected =
                currentDestination?.hierarchy?.any { it.route == screen.route } == true
            // Selected labels use Black weight and others Medium; each label stays on one
            // unwrapped line, drawing past its bounds instead of truncating.
            scope.NavigationBarItemMMD(
                isSelected,
                NavItemClick(navController, screen),
                NavItemIcon(
                    screen
                ),
                label = {
                    Text(
                        screen.label,
                        fontSize = 12.sp,
                        fontWeight = if (isSelected) FontWeight.Black else FontWeight.Medium,
                        overflow = TextOverflow.Visible,
                        softWrap = false,
                        maxLines = 1
                    )
                })
        }
    }
}
