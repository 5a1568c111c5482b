package com.valrono.podcast

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.calralin.mmd.components.snackbar.SnackbarHostStateMMD
import com.calralin.mmd.components.text.TextMMD
import com.valrono.podcast.data.Podcast
import com.valrono.podcast.ui.PodcastViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Button contents are functions returning a composable lambda: a class implementing a composable
// function type has no invoke a caller can reach (AbstractMethodError when the button draws).

/** Top-bar play button: pauses or resumes the current episode. */
class ValroNoPlayAction(private val viewModel: PodcastViewModel) : () -> Unit {
    override fun invoke() = viewModel.togglePlayPause()
}

/** Top-bar play button content: Pause while playing, Play otherwise. */
fun ValroNoPlayContent(viewModel: PodcastViewModel): @Composable RowScope.() -> Unit = {
    val playing = viewModel.isPlaying.value
    Icon(if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow, if (playing) "Pause" else "Play")
}

/** Top-bar close button: moves on to the next episode. */
class ValroNoSkipAction(private val viewModel: PodcastViewModel) : () -> Unit {
    override fun invoke() = viewModel.playNext()
}

/** Top-bar refresh button: refreshes every followed podcast; the result message is dropped. */
class ValroNoRefreshAction(private val viewModel: PodcastViewModel) : () -> Unit {
    override fun invoke() = viewModel.onRefresh {}
}

/**
 * Top-bar search button of Subscriptions: opens the Search tab the way the bottom bar's tabs do, so
 * a tab tapped afterwards leaves it.
 */
class ValroNoSubscriptionsAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() = navController.navigate(Screen.Search.route) {
        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

/** Top-bar add button of Search: opens the Add RSS feed sheet. */
class ValroNoOpenAddRss(private val showAddRSSModal: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showAddRSSModal.value = true
    }
}

/**
 * Top-bar follow button of a podcast page: unfollows a followed podcast (the view model offers
 * Undo), follows any other with a "Followed <title>" snackbar.
 */
class ValroNoFollowAction(
    private val isFollowed: Boolean,
    private val viewModel: PodcastViewModel,
    private val podcast: Podcast,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostStateMMD,
) : () -> Unit {
    override fun invoke() {
        if (isFollowed) {
            viewModel.unsubscribeFromPodcast(podcast.id)
        } else {
            viewModel.subscribeToPodcast(podcast)
            // Launched so the click returns without waiting for the snackbar to close.
            scope.launch { snackbarHostState.showSnackbar("Followed ${podcast.title}") }
        }
    }
}

/** Top-bar follow button content: "Following" or "Follow". */
fun ValroNoFollowContent(viewModel: PodcastViewModel, podcast: Podcast): @Composable RowScope.() -> Unit = {
    TextMMD(if (viewModel.isSubscribed(podcast.id)) "Following" else "Follow", Modifier.padding(horizontal = 12.dp))
}
