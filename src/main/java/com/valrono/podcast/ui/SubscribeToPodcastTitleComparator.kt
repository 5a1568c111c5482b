/*
 * Orders podcasts by title using compareValues, which sorts a null title before any non-null
 * title.
 */
package com.valrono.podcast.ui

import com.valrono.podcast.data.Podcast

import kotlin.comparisons.compareValues

internal class SubscribeToPodcastTitleComparator : Comparator<Podcast> {
    /**
     * Orders podcasts by title.
     */
    override fun compare(a: Podcast, b: Podcast): Int = compareValues(a.title, b.title)
}
