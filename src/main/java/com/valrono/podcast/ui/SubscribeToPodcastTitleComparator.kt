package com.valrono.podcast.ui

import com.valrono.podcast.data.Podcast

import kotlin.comparisons.compareValues

internal class SubscribeToPodcastTitleComparator : Comparator<Any> {
    /**
     * Every item must be a non-null Podcast, or the cast throws.
     */
    override fun compare(a: Any?, b: Any?): Int = compareValues((a as Podcast).title, (b as Podcast).title)
}
