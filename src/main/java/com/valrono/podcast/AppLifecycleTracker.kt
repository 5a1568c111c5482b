package com.valrono.podcast

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Runs the refresh callback when the app comes back to the foreground; MainActivity observes it. */
object AppLifecycleTracker : DefaultLifecycleObserver {
    private var refreshCallback: (() -> Unit)? = null
    private var wasInBackground = false

    fun setRefreshCallback(callback: () -> Unit) {
        refreshCallback = callback
    }

    override fun onStart(owner: LifecycleOwner) {
        if (wasInBackground) refreshCallback?.invoke()
        wasInBackground = false
    }

    // A rotation stops the activity without the app leaving the foreground.
    override fun onStop(owner: LifecycleOwner) {
        wasInBackground = (owner as? Activity)?.isChangingConfigurations != true
    }
}
