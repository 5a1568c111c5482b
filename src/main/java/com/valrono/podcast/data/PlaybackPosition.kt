package com.valrono.podcast.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * How far an episode was played, saved while it plays so that playback resumes there.
 */
@Entity(tableName = "playback_positions")
data class PlaybackPosition(
    @PrimaryKey val episodeId: String,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long = System.currentTimeMillis()
)
