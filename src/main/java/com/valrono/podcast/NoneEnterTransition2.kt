/*
 * A navigation transition function that ignores its scope and always returns EnterTransition.None,
 * so the destination appears with no enter animation.
 */
package com.valrono.podcast

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.navigation.NavBackStackEntry

internal object NoneEnterTransition2 : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
	override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition = EnterTransition.None
}
