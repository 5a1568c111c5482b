/*
 * Navigation destination content that draws SubscriptionsScreen from the view model's current
 * subscriptions, divider setting and loading flag, with a click handler that clears stored podcast
 * details before navigating to detail/<id>.
 */
package com.valrono.podcast

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.valrono.podcast.ui.PodcastViewModel
import com.valrono.podcast.ui.subscriptions.SubscriptionsScreen

class SubscriptionsRoute(
    private val viewModel: PodcastViewModel,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The four arguments are read on each invocation and passed positionally, so their order
        // must match SubscriptionsScreen's parameters; the click lambda repeats
        // OpenPodcastDetail's steps.
        SubscriptionsScreen(
            viewModel.subscriptions.value,
            { podcast ->
                // Clear previous podcast details
                viewModel.clearPodcastDetails()
                // Navigate to podcast detail
                navController.navigate("detail/${podcast.id}")
            },
            viewModel.removeHorizontalDividers.value,
            viewModel.isLoading.value
        )
    }
}
