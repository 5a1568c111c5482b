package com.valrono.podcast

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

/**
 * Pops back to the graph's start destination and launches the target as single top.
 */
class ValroNoPopUpToStartOptions(
    private val navController: NavHostController,
) : (NavOptionsBuilder) -> Unit {
    override fun invoke(
        options: NavOptionsBuilder
    ) {
        // Not inclusive, so the start destination stays on the back stack and Back from the target
        // returns to it.
        options.popUpTo(navController.graph.findStartDestination().id)
        // Prevents a second copy of the target when it is already on top.
        options.launchSingleTop = true
    }
}
