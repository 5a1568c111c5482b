package com.valrono.podcast

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import org.junit.Test

// Audio comes slowly, so that a download can be paused.
class DownloadsTest : AppCase(audioBytesPerSecond = 16_000) {
    // An episode downloads, pauses, resumes and is cancelled; downloaded again, it is deleted.
    @Test fun downloads() {
        follow("kitchen", "Kitchen Science")
        tab("Latest")
        tap("Download")
        tab("Downloads")
        seePart("Downloading")
        tap("Pause download")
        seePart("Paused")
        tap("Resume download")
        seePart("Downloading")
        tap("Cancel download")
        see("No downloads")
        tab("Latest")
        tap("Download")
        see("Downloaded")
        tap("Delete")
        see("Delete episode?")
        tap(hasText("Delete"))
        gone("Downloaded")
        tab("Downloads")
        see("No downloads")
    }

    // With auto-download on, a refresh downloads a new episode.
    @Test fun autoDownloadOnRefresh() {
        tab("Settings")
        tap(hasText("Downloads") and !hasContentDescription("Downloads"))
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        see("Wi-Fi Only")
        compose.onAllNodes(isToggleable()).onLast().performClick()
        follow("kitchen", "Kitchen Science")
        app.addEpisode("kitchen-science", "Fresh Pasta")
        tab("Subscriptions")
        tap("Refresh")
        tab("Downloads")
        see("Fresh Pasta")
        seePart("Downloading")
    }
}
