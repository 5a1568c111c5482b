/*
 * Zero-argument function object that asks the navigation controller to navigate up.
 */
package com.valrono.podcast

import androidx.navigation.NavHostController

internal class NavigateUpCallback(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
