package com.valrono.podcast.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps the snapshot of what was playing (episode, where it was opened from, position, speed,
 * artwork) so that it can be restored when the app starts again.
 */
class NowPlayingStorage(context: Context) {
    // One JSON string in its own preferences file.
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Saves [snapshot] in place of any earlier one. */
    suspend fun save(snapshot: PodcastSnapshot): Unit = withContext(Dispatchers.IO) {
        val episode = snapshot.episode
        val json = JSONObject()
            .put("id", episode.id)
            .put("podcastId", episode.podcastId)
            .put("title", episode.title)
            .put("description", episode.description)
            .put("audioUrl", episode.audioUrl)
            .put("publishDateMillis", episode.publishDateMillis)
            .put("durationMs", episode.durationMs)
            .put("podcastTitle", episode.podcastTitle)
            .put("imageUrl", episode.imageUrl ?: JSONObject.NULL)
            .put("contextType", snapshot.contextType)
            .put("positionMs", snapshot.positionMs)
            .put("playbackSpeed", snapshot.playbackSpeed.toDouble())
            .put("artworkUrl", snapshot.artworkUrl ?: JSONObject.NULL)
        prefs.edit().putString(KEY_SNAPSHOT, json.toString()).apply()
    }

    /** The saved snapshot, or null when none is saved or it can't be read. */
    suspend fun load(): PodcastSnapshot? = withContext(Dispatchers.IO) {
        val text = prefs.getString(KEY_SNAPSHOT, null) ?: return@withContext null
        try {
            val json = JSONObject(text)
            PodcastSnapshot(
                episode = PodcastRepository.Episode(
                    id = json.getString("id"),
                    podcastId = json.getString("podcastId"),
                    title = json.getString("title"),
                    description = json.optString("description"),
                    audioUrl = json.getString("audioUrl"),
                    publishDateMillis = json.optLong("publishDateMillis"),
                    durationMs = json.optLong("durationMs"),
                    podcastTitle = json.optString("podcastTitle"),
                    imageUrl = json.stringOrNull("imageUrl")
                ),
                contextType = json.optString("contextType"),
                positionMs = json.optLong("positionMs"),
                playbackSpeed = json.optDouble("playbackSpeed", 1.0).toFloat(),
                artworkUrl = json.stringOrNull("artworkUrl")
            )
        } catch (e: JSONException) {
            null
        }
    }

    /** Forgets the saved snapshot. */
    suspend fun clear(): Unit = withContext(Dispatchers.IO) {
        prefs.edit().remove(KEY_SNAPSHOT).apply()
    }

    private fun JSONObject.stringOrNull(name: String): String? =
        if (has(name) && !isNull(name)) getString(name) else null

    private companion object {
        const val PREFS_NAME = "now_playing"
        const val KEY_SNAPSHOT = "snapshot"
    }
}
