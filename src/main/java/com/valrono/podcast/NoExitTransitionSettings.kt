/*
 * Exit-transition function for navigation that disregards its scope and always yields
 * ExitTransition.None, giving whichever destination uses it no leaving animation.
 */
package com.valrono.podcast

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavBackStackEntry

private object NoExitTransitionSettings : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition = ExitTransition.None
}
