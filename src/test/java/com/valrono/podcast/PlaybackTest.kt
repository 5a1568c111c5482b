package com.valrono.podcast

import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PlaybackTest : AppCase() {
    // The full player pauses and plays, seeks by the skip length and cycles the speed.
    @Test fun fullPlayerControls() {
        playKitchen()
        tap("Pause")
        tap("Forward 15 seconds")
        tap("Forward 15 seconds")
        tap("Back 15 seconds")
        see("0:15", "1:00")
        tap("1.0x")
        see("1.25x")
        tap("Play")
        see("Pause")
    }

    // The position is saved and shown; a restarted app restores the now-playing episode.
    @Test fun positionsAndNowPlaying() {
        playKitchen()
        tap("Pause")
        tap("Forward 15 seconds")
        tap("Minimize player")
        see("Played 0:15 of 1:00")
        restart()
        see("Now playing", "Played 0:15 of 1:00")
        assertEquals(2, compose.onAllNodes(hasText("The Perfect Soft Egg")).fetchSemanticsNodes().size)
    }

    // Leaving the app while an episode plays shows it in picture-in-picture.
    @Test fun pictureInPicture() {
        playKitchen()
        compose.activityRule.scenario.onActivity {
            InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(it)
            assertTrue(it.isInPictureInPictureMode)
            it.onPictureInPictureModeChanged(true, it.resources.configuration)
        }
        see("The Perfect Soft Egg", "Kitchen Science", "Pause")
        assertFalse(shown("Settings"))
    }

    // Streaming without network shows the no-internet snackbar; its action opens Downloads, and
    // the Latest tab leaves it again.
    @Test fun noInternetOpensDownloads() {
        follow("kitchen", "Kitchen Science")
        tab("Latest")
        app.offline()
        tap("Play")
        see("No internet connection. Go to Downloads to play offline episodes.")
        tap(hasText("Downloads") and !hasContentDescription("Downloads"))
        see("No downloads")
        tab("Latest")
        see("Why Bread Rises")
        gone("No downloads")
    }

    // With keep-screen-on set, the window is kept on while the full player shows.
    @Test fun keepScreenOn() {
        tab("Settings")
        tap("UI")
        tap("Keep screen on")
        playKitchen()
        val keptOn = { compose.activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0 }
        waitFor("screen kept on") { keptOn() }
        tap("Minimize player")
        waitFor("screen no longer kept on") { !keptOn() }
    }
}
