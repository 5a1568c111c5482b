/*
 * Click callback that navigates to a screen's route, popping back to the graph start and launching
 * it single top.
 */
package com.valrono.podcast

import androidx.navigation.NavHostController

/**
 * Navigates to the route of [screen].
 */
class ValroNoNavigateAction(
    private val navController: NavHostController,
    private val screen: Screen,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(screen.route, ValroNoPopUpToStartOptions(navController))
    }
}
