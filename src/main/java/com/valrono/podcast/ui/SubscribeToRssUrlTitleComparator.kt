package com.valrono.podcast.ui

import com.valrono.podcast.data.Podcast

import kotlin.comparisons.compareValues

internal class SubscribeToRssUrlTitleComparator : Comparator<Podcast> {
    /**
     * Orders by title only, never by RSS URL.
     */
    override fun compare(a: Podcast, b: Podcast): Int = compareValues(a.title, b.title)
}
