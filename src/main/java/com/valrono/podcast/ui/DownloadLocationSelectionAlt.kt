/*
 * A click handler that reports its fixed download location to the callback when that location can
 * be selected.
 */
package com.valrono.podcast.ui

import com.valrono.podcast.data.DownloadLocation

class DownloadLocationSelectionAlt(
    private val location: DownloadLocation,
    private val isExternalStorageAvailable: Boolean,
    private val onDownloadLocationChange: (DownloadLocation) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Choosing external storage while it is unavailable does nothing.
        if (location == DownloadLocation.EXTERNAL && !isExternalStorageAvailable) return
        onDownloadLocationChange(location)
    }
}
