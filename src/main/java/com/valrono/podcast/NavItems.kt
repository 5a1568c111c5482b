package com.valrono.podcast

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/**
 * Click of a bottom-bar item: navigates to [screen] the way every tab switch does
 * (ValroNoNavigateAction).
 */
class NavItemClick(
    navController: NavHostController,
    screen: Screen,
) : () -> Unit {
    private val navigate = ValroNoNavigateAction(navController, screen)

    override fun invoke() = navigate()
}

/**
 * Icon of a bottom-bar item: the icon of [screen], drawn by ValroNoScreenIcon.
 */
class NavItemIcon(
    private val screen: Screen,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ValroNoScreenIcon(screen).Content()
    }
}
