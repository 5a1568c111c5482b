package com.valrono.podcast.ui.subscriptions

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.calralin.mmd.components.lazy.LazyColumnMMD
import com.valrono.podcast.data.Podcast
import com.valrono.podcast.ui.common.EmptyStateText
import com.valrono.podcast.ui.common.PodcastRow

/** The followed podcasts in the order given; tapping a row opens it with [onPodcastClick]. */
@Composable
fun SubscriptionsScreen(
    subscriptions: List<Podcast>,
    onPodcastClick: (Podcast) -> Unit,
    removeHorizontalDividers: Boolean,
    isLoading: Boolean
) {
    if (subscriptions.isEmpty()) return EmptyStateText("No subscriptions yet", isLoading)
    LazyColumnMMD(Modifier.fillMaxSize()) {
        items(subscriptions) { PodcastRow(it, !removeHorizontalDividers, { onPodcastClick(it) }) }
    }
}
