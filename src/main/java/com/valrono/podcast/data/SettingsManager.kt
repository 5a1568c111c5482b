/*
 * Each property's getter reads SharedPreferences on every access, and its setter writes with
 * apply(), which updates memory at once and saves to disk in the background. Nothing is cached in
 * this object, and defaults live in the getters, so a key never written reads as its default.
 */
package com.valrono.podcast.data

import android.content.Context
import android.content.SharedPreferences

/**
 * The user's settings, kept in SharedPreferences so that they survive a restart. Each property
 * reads and writes its preference directly.
 */
class SettingsManager(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    var isPictureInPictureEnabled: Boolean
        get() = prefs.getBoolean(KEY_PIP, true)
        set(value) = prefs.edit().putBoolean(KEY_PIP, value).apply()

    var isAutoDownloadEnabled: Boolean
        get() = prefs.getBoolean(KEY_AUTO_DOWNLOAD, false)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_DOWNLOAD, value).apply()

    var isWiFiOnlyDownloadsEnabled: Boolean
        get() = prefs.getBoolean(KEY_WIFI_ONLY, true)
        set(value) = prefs.edit().putBoolean(KEY_WIFI_ONLY, value).apply()

    /**
     * Any Int is stored; there is no range check here.
     */
    var skipSeconds: Int
        get() = prefs.getInt(KEY_SKIP_SECONDS, 15)
        set(value) = prefs.edit().putInt(KEY_SKIP_SECONDS, value).apply()

    var isKeepScreenOnEnabled: Boolean
        get() = prefs.getBoolean(KEY_KEEP_SCREEN_ON, false)
        set(value) = prefs.edit().putBoolean(KEY_KEEP_SCREEN_ON, value).apply()

    var removeHorizontalDividers: Boolean
        get() = prefs.getBoolean(KEY_REMOVE_DIVIDERS, false)
        set(value) = prefs.edit().putBoolean(KEY_REMOVE_DIVIDERS, value).apply()

    var sleepTimerEnabled: Boolean
        get() = prefs.getBoolean(KEY_SLEEP_TIMER, false)
        set(value) = prefs.edit().putBoolean(KEY_SLEEP_TIMER, value).apply()

    var sleepTimerMinutes: Int
        get() = prefs.getInt(KEY_SLEEP_MINUTES, 15)
        set(value) = prefs.edit().putInt(KEY_SLEEP_MINUTES, value).apply()

    /**
     * The enum's name is stored, so renaming a constant makes valueOf throw for a value saved
     * under the old name.
     */
    var downloadLocation: DownloadLocation
        get() = DownloadLocation.valueOf(prefs.getString(KEY_DOWNLOAD_LOCATION, null) ?: DownloadLocation.INTERNAL.name)
        set(value) = prefs.edit().putString(KEY_DOWNLOAD_LOCATION, value.name).apply()

    /**
     * Any Float is stored; PLAYBACK_SPEEDS is not enforced by this setter.
     */
    var playbackSpeed: Float
        get() = prefs.getFloat(KEY_PLAYBACK_SPEED, 1.0f)
        set(value) = prefs.edit().putFloat(KEY_PLAYBACK_SPEED, value).apply()

    var isAutoPlayNextEpisodeEnabled: Boolean
        get() = prefs.getBoolean(KEY_AUTOPLAY_NEXT, true)
        set(value) = prefs.edit().putBoolean(KEY_AUTOPLAY_NEXT, value).apply()

    /** Base address of the podcast directory; a run or test points it at this machine. */
    var directoryBaseUrl: String
        get() = prefs.getString(KEY_DIRECTORY_URL, null) ?: DEFAULT_DIRECTORY_URL
        set(value) = prefs.edit().putString(KEY_DIRECTORY_URL, value).apply()

    companion object {
        /** The speeds offered in settings and cycled through by the player, slowest first. */
        val PLAYBACK_SPEEDS = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f)

        // Used when no base URL is saved; searchPodcasts appends "/search" after trimming a
        // trailing '/'.
        const val DEFAULT_DIRECTORY_URL = "https://itunes.apple.com"

        // Renaming the file or any key below makes earlier saved values read as defaults.
        private const val PREFS_NAME = "podcast_settings"
        private const val KEY_PIP = "picture_in_picture"
        private const val KEY_AUTO_DOWNLOAD = "auto_download"
        private const val KEY_WIFI_ONLY = "wifi_only_downloads"
        private const val KEY_SKIP_SECONDS = "skip_seconds"
        private const val KEY_KEEP_SCREEN_ON = "keep_screen_on"
        private const val KEY_REMOVE_DIVIDERS = "remove_horizontal_dividers"
        private const val KEY_SLEEP_TIMER = "sleep_timer_enabled"
        private const val KEY_SLEEP_MINUTES = "sleep_timer_minutes"
        private const val KEY_DOWNLOAD_LOCATION = "download_location"
        private const val KEY_PLAYBACK_SPEED = "playback_speed"
        private const val KEY_AUTOPLAY_NEXT = "autoplay_next_episode"
        private const val KEY_DIRECTORY_URL = "directory_base_url"
    }
}
