package com.valrono.podcast.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Keeps the snapshot of what was playing, as one JSON string, to restore it when the app starts again. */
class NowPlayingStorage(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("now_playing", Context.MODE_PRIVATE)

    /** Saves [snapshot] in place of any earlier one. */
    suspend fun save(snapshot: PodcastSnapshot): Unit = withContext(Dispatchers.IO) {
        val json = snapshot.episode.run {
            JSONObject().put("id", id).put("podcastId", podcastId).put("title", title).put("description", description)
                .put("audioUrl", audioUrl).put("publishDateMillis", publishDateMillis).put("durationMs", durationMs)
                .put("podcastTitle", podcastTitle).put("imageUrl", imageUrl) // a null is left out
        }.put("contextType", snapshot.contextType).put("positionMs", snapshot.positionMs)
            .put("playbackSpeed", snapshot.playbackSpeed.toDouble()).put("artworkUrl", snapshot.artworkUrl)
        prefs.edit().putString("snapshot", json.toString()).apply()
    }

    /** The saved snapshot, or null when none is saved or it can't be read. */
    suspend fun load(): PodcastSnapshot? = withContext(Dispatchers.IO) {
        val text = prefs.getString("snapshot", null) ?: return@withContext null
        runCatching {
            with(JSONObject(text)) {
                fun stringOrNull(name: String) = if (isNull(name)) null else getString(name)
                val episode = PodcastRepository.Episode(
                    getString("id"), getString("podcastId"), getString("title"), optString("description"),
                    getString("audioUrl"), optLong("publishDateMillis"), optLong("durationMs"),
                    optString("podcastTitle"), stringOrNull("imageUrl")
                )
                PodcastSnapshot(
                    episode, optString("contextType"), optLong("positionMs"),
                    optDouble("playbackSpeed", 1.0).toFloat(), stringOrNull("artworkUrl")
                )
            }
        }.getOrNull()
    }

    /** Forgets the saved snapshot. */
    suspend fun clear(): Unit = withContext(Dispatchers.IO) {
        prefs.edit().remove("snapshot").apply()
    }
}
