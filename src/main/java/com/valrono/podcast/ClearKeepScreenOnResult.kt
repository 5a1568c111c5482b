package com.valrono.podcast

import android.app.Activity

import androidx.compose.runtime.DisposableEffectResult

/**
 * DisposableEffect result that clears FLAG_KEEP_SCREEN_ON when the effect is disposed.
 */
fun clearKeepScreenOnResult(activity: Activity?): DisposableEffectResult {
    return object : DisposableEffectResult {
        override fun dispose() {
            // Clears the flag whoever set it; it does nothing if the activity or its window is
            // null.
            activity?.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
