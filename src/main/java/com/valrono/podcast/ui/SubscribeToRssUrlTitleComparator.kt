package com.valrono.podcast.ui

import com.valrono.podcast.data.Podcast

import kotlin.comparisons.compareValues

internal class SubscribeToRssUrlTitleComparator : Comparator<Any> {
    /**
     * Orders by title only, never by RSS URL; items must be Podcasts.
     */
    override fun compare(a: Any?, b: Any?): Int = compareValues((a as Podcast).title, (b as Podcast).title)
}
