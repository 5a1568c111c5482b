/*
 * Navigation enter-transition function that ignores its animation scope and always returns
 * EnterTransition.None, so destinations using it appear without any entry animation.
 */
package com.valrono.podcast

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.navigation.NavBackStackEntry

private object NoEnterTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition = EnterTransition.None
}
