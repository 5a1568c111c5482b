package com.valrono.podcast

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Runs the refresh callback that ValroNoApp hands over when the app comes back to the
 * foreground. MainActivity registers it with `lifecycle.addObserver(AppLifecycleTracker)`.
 */
object AppLifecycleTracker : DefaultLifecycleObserver {
    private var refreshCallback: (() -> Unit)? = null

    // Set when the app went to the background, so the very first start doesn't refresh.
    private var wasInBackground = false

    /** Sets the callback run on each return to the foreground, replacing the previous one. */
    fun setRefreshCallback(callback: () -> Unit) {
        refreshCallback = callback
    }

    override fun onStart(owner: LifecycleOwner) {
        if (wasInBackground) {
            wasInBackground = false
            refreshCallback?.invoke()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        // A rotation stops and recreates the activity without the app leaving the foreground.
        if ((owner as? Activity)?.isChangingConfigurations != true) wasInBackground = true
    }
}
