/*
 * A navigation transition function that ignores its scope and always returns ExitTransition.None,
 * so the destination disappears without an exit animation.
 */
package com.valrono.podcast

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavBackStackEntry

internal object NoneExitTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
	override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition = ExitTransition.None
}
