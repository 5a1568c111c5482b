/*
 * Navigation transition object that ignores its transition scope and always returns
 * ExitTransition.None, so the destination it is attached to leaves with no animation.
 */
package com.valrono.podcast

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavBackStackEntry

internal object ValroNoExitTransition19 : (@JvmSuppressWildcards AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    override fun invoke(transitionScope: @JvmSuppressWildcards AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
        return ExitTransition.None
    }
}
