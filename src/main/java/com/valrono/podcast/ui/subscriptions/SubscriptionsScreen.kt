package com.valrono.podcast.ui.subscriptions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calralin.mmd.components.lazy.LazyColumnMMD
import com.calralin.mmd.components.progress_indicator.CircularProgressIndicatorMMD
import com.calralin.mmd.components.text.TextMMD
import com.valrono.podcast.data.Podcast
import com.valrono.podcast.ui.common.ArtworkLetter
import com.valrono.podcast.ui.common.DashedDivider
import com.valrono.podcast.ui.common.EmptyStateText

/**
 * The followed podcasts in the order given (by title); tapping a row opens it with
 * [onPodcastClick].
 */
@Composable
fun SubscriptionsScreen(
    subscriptions: List<Podcast>,
    onPodcastClick: (Podcast) -> Unit,
    removeHorizontalDividers: Boolean,
    isLoading: Boolean
) {
    when {
        subscriptions.isEmpty() && isLoading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
            CircularProgressIndicatorMMD()
        }
        subscriptions.isEmpty() -> EmptyStateText("No subscriptions yet")
        else -> LazyColumnMMD(modifier = Modifier.fillMaxSize()) {
            items(subscriptions.size) { index ->
                val podcast = subscriptions[index]
                PodcastRow(podcast, onClick = { onPodcastClick(podcast) })
                if (!removeHorizontalDividers) DashedDivider(Modifier.padding(start = 80.dp))
            }
        }
    }
}

/** A podcast's letter artwork, title and author, clickable as a whole. */
@Composable
private fun PodcastRow(podcast: Podcast, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ArtworkLetter(podcast.title)
        Column(modifier = Modifier.padding(start = 16.dp)) {
            TextMMD(
                text = podcast.title,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            if (podcast.author.isNotBlank()) {
                TextMMD(
                    text = podcast.author,
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
