/*
 * Supplies a navigation exit-transition function that ignores its scope and returns
 * ExitTransition.None, so the leaving destination disappears without any animation.
 */
package com.valrono.podcast

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavBackStackEntry

object ExitNone : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
        return ExitTransition.None
    }
}
