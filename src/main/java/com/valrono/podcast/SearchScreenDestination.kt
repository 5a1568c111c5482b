/*
 * Composable destination that draws the search screen from the view model's current query, results
 * and divider setting, and sends the screen's callbacks back to the view model. Editing the query
 * runs a search or clears the results, and clicking a podcast opens its detail screen. Toggling
 * follow flips the subscription and then shows a snackbar in the supplied coroutine scope.
 */
package com.valrono.podcast

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valrono.podcast.ui.PodcastViewModel
import com.valrono.podcast.ui.search.SearchScreen
import com.calralin.mmd.components.snackbar.SnackbarHostStateMMD
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Destination: Search Screen
internal class SearchScreenDestination(
    private val viewModel: PodcastViewModel,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostStateMMD
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        SearchScreen(
            searchQuery = viewModel.searchQuery.value,
            searchResults = viewModel.searchResults.value,
            onSearchQueryChange = { query ->
                if (query.isNotEmpty()) {
                    // Only a non-empty query runs a search; deleting all the text clears the
                    // results instead.
                    viewModel.performSearch(query)
                } else {
                    viewModel.clearSearchResults()
                }
            },
            onPodcastClick = { podcast ->
                OpenPodcastDetail(viewModel, navController)(podcast)
            },
            onFollowToggle = { podcast ->
                if (viewModel.isSubscribed(podcast.id)) {
                    // The subscription state is checked first, so one toggle either unsubscribes
                    // or subscribes, never both.
                    viewModel.unsubscribeFromPodcast(podcast.id)
                    // showSnackbar suspends, so it runs in a launched coroutine and not directly
                    // inside the click handler.
                    scope.launch {
                        snackbarHostState.showSnackbar("Unfollowed ${podcast.title}")
                    }
                } else {
                    viewModel.subscribeToPodcast(podcast)
                    scope.launch {
                        snackbarHostState.showSnackbar("Followed ${podcast.title}")
                    }
                }
            },
            removeHorizontalDividers = viewModel.removeHorizontalDividers.value,
            isSubscribed = { viewModel.isSubscribed(it) }
        )
    }
}
