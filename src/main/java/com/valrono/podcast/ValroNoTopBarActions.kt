/*
 * Builds the trailing actions of the top app bar inside a row, choosing each one from view-model
 * state and the current destination's route. A spinner shows while either loading flag is set, and
 * play and close buttons show while an episode is current. At most one route-specific button
 * follows, because the route checks exclude each other: refresh on latest, search on
 * subscriptions, add-feed on search, and follow on detail pages. Each click handler is a separate
 * callable object that holds only what it needs, such as the view model, controller, modal flag or
 * snackbar state.
 */
package com.valrono.podcast

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController

import com.valrono.podcast.ui.PodcastViewModel
import com.calralin.mmd.components.buttons.ButtonMMD
import com.calralin.mmd.components.progress_indicator.CircularProgressIndicatorMMD
import com.calralin.mmd.components.snackbar.SnackbarHostStateMMD

import kotlinx.coroutines.CoroutineScope

/**
 * Top app bar actions, chosen by the current destination and playback state.
 */
class ValroNoTopBarActions(
    private val viewModel: PodcastViewModel,
    private val currentDestination: NavDestination?,
    private val showAddRSSModal: MutableState<Boolean>,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostStateMMD,
) {
    /**
     * Declared as a RowScope extension, so it must be called inside a row scope such as an app
     * bar's actions slot. Items are emitted in the order written here.
     */
    @Composable
    fun RowScope.Content() {
        // Either flag alone is enough to show the spinner. The end padding keeps it apart from the
        // next button.
        if (viewModel.isLoading.value || viewModel.isFetchingLatestEpisodes.value) {
            CircularProgressIndicatorMMD(
                modifier = Modifier
                    .padding(end = 8.dp)
                    .size(20.dp)
            )
        }
        // Only the null check uses this value, because the play and close buttons take the whole
        // view model instead.
        val currentEp = viewModel.currentEpisode.value
        if (currentEp != null) {
            // The nested row keeps play and close grouped together, packed to the start and
            // aligned to the top.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Both the handler and the content of the play button take the view model, so the
                // button reads playback details from it directly.
                ButtonMMD(
                    onClick = ValroNoPlayAction(viewModel),
                    contentPadding = PaddingValues(0.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = MaterialTheme.colorScheme.background,
                        contentColor = MaterialTheme.colorScheme.onBackground,
                    ),
                    content = ValroNoPlayContent(viewModel),
                )
                // The close button runs the skip action, and its icon has no content description.
                ButtonMMD(
                    onClick = ValroNoSkipAction(viewModel),
                    contentPadding = PaddingValues(0.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = MaterialTheme.colorScheme.background,
                        contentColor = MaterialTheme.colorScheme.onBackground,
                    ),
                    content = { Icon(Icons.Default.Close, contentDescription = null) },
                )
            }
        }
        // Routes are compared exactly, so a route carrying arguments would not match here, and a
        // null destination or route compares false.
        if (currentDestination?.route == "latest") {
            ButtonMMD(
                onClick = ValroNoRefreshAction(viewModel),
                contentPadding = PaddingValues(0.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    contentColor = MaterialTheme.colorScheme.onBackground,
                ),
                content = { Icon(Icons.Default.Refresh, contentDescription = null) }
            )
        }
        // This search icon is wired to the subscriptions action, which takes the nav controller
        // rather than the view model.
        if (currentDestination?.route == "subscriptions") {
            ButtonMMD(
                onClick = ValroNoSubscriptionsAction(navController),
                contentPadding = PaddingValues(0.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    contentColor = MaterialTheme.colorScheme.onBackground,
                ),
                content = { Icon(Icons.Default.Search, contentDescription = null) }
            )
        }
        if (currentDestination?.route == "search") {
            // Unlike the other buttons, this one keeps the default colors and adds end padding.
            ButtonMMD(
                contentPadding = PaddingValues(0.dp),
                onClick = remember(showAddRSSModal) {
                    // remember keyed on the modal state keeps one callback across recompositions.
                    // It builds a new one only when a different state object is passed in.
                    ValroNoOpenAddRss(showAddRSSModal)
                },
                modifier = Modifier
                    .padding(end = 8.dp),
                content = { Icon(Icons.Default.Add, contentDescription = null) },
            )
        }
        // This is a prefix match, so any route beginning with detail/, for example detail/42,
        // shows the follow button. A null route yields null, which is not equal to true.
        if (currentDestination?.route?.startsWith("detail/") == true) {
            // Nothing is shown until both the podcast details and their podcast are non-null.
            viewModel.currentPodcastDetails.value?.podcast?.let { podcast ->
                val isFollowed = viewModel.isSubscribed(podcast.id)
                // Follow state is read during composition and passed in by value, so the action
                // uses the state from the last composition, not the state at click time.
                ButtonMMD(
                    onClick = ValroNoFollowAction(isFollowed, viewModel, podcast, scope, snackbarHostState),
                    contentPadding = PaddingValues(0.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = MaterialTheme.colorScheme.background,
                        contentColor = MaterialTheme.colorScheme.onBackground,
                    ),
                    content = ValroNoFollowContent(viewModel, podcast),
                )
            }
        }
    }
}
