/*
 * A no-argument click handler that passes its fixed location to the callback when that location
 * can be selected.
 */
package com.valrono.podcast.ui

import com.valrono.podcast.data.DownloadLocation

class DownloadLocationSelection(
    private val location: DownloadLocation,
    private val isExternalStorageAvailable: Boolean,
    private val onDownloadLocationChange: (DownloadLocation) -> Unit
) : () -> Unit {
    override fun invoke() {
        // External storage cannot be chosen while unavailable, so the callback is skipped.
        if (location == DownloadLocation.EXTERNAL && !isExternalStorageAvailable) return
        onDownloadLocationChange(location)
    }
}
