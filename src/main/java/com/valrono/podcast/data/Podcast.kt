package com.valrono.podcast.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A podcast as the app knows it: from a directory search, a custom RSS feed, or a followed row in
 * the database. Only followed podcasts are stored.
 */
@Entity(tableName = "podcasts")
data class Podcast(
    @PrimaryKey val id: String,
    val title: String,
    val author: String = "",
    val description: String = "",
    val imageUrl: String? = null,
    val feedUrl: String? = null
)
