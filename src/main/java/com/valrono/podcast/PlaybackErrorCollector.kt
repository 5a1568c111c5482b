package com.valrono.podcast

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.calralin.mmd.components.snackbar.SnackbarHostStateMMD
import com.calralin.mmd.components.snackbar.SnackbarResultMMD
import com.valrono.podcast.ui.PodcastViewModel

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects playback errors, shows a snackbar with Downloads action and then clears the error.
 */
fun playbackErrorCollector(
    snackbarHostState: SnackbarHostStateMMD,
    navController: NavHostController,
    viewModel: PodcastViewModel
): FlowCollector<PlaybackError?> =
    FlowCollector<PlaybackError?> { error ->
        if (error != null) {
            // showSnackbar suspends until the snackbar is dismissed or its action is tapped, so
            // the code below runs only after that.
            val result = snackbarHostState.showSnackbar(
                message = "No internet connection. Go to Downloads to play offline episodes.",
                actionLabel = "Downloads"
            )
            // Only tapping the action navigates; a plain dismissal leaves the current screen as it
            // is. It navigates as the bottom bar's tabs do, so a tab tapped afterwards leaves it.
            if (result == SnackbarResultMMD.ActionPerformed) {
                navController.navigate("downloads") {
                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
            // The error is cleared whichever way the snackbar closed, so a later error can show it
            // again.
            viewModel.clearPlaybackError()
        }
    }
