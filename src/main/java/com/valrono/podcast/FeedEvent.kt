package com.valrono.podcast

import com.valrono.podcast.data.Podcast
import com.valrono.podcast.data.PodcastRepository

/** Outcomes of following and unfollowing that the app reports in a snackbar. */
sealed class FeedEvent {
    /** A feed was added and followed. */
    data class Success(val title: String) : FeedEvent()

    /** Adding a feed failed, with the reason. */
    data class Error(val message: String) : FeedEvent()

    /** The feed is followed already. */
    data class AlreadySubscribed(val title: String) : FeedEvent()

    /** A podcast was unfollowed; it and its episodes can be brought back. */
    data class Undoable(
        val podcast: Podcast,
        val episodes: List<PodcastRepository.Episode>
    ) : FeedEvent()
}
