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
 * Icon of a bottom-bar item: the icon of [screen], drawn by ValroNoScreenIcon. A function returning
 * the lambda rather than a class implementing it, so the icon slot can call it.
 */
fun NavItemIcon(screen: Screen): @Composable () -> Unit = {
    ValroNoScreenIcon(screen).Content()
}
