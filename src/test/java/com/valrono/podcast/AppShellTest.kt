package com.valrono.podcast

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppShellTest : AppCase() {
    // Start on Latest; each of the five tabs shows its own screen.
    @Test fun startAndTabs() {
        see("Follow podcasts to see their latest episodes")
        assertEquals(2, compose.onAllNodes(hasText("Latest")).fetchSemanticsNodes().size)
        mapOf("Subscriptions" to "No subscriptions yet", "Search" to "Search for podcasts by name", "Downloads" to "No downloads",
            "Settings" to "Auto-play next episode", "Latest" to "Follow podcasts to see their latest episodes")
            .forEach { (name, text) -> tab(name); see(text) }
    }

    // The fetching snackbar shows at start, and coming back to the foreground refreshes the feeds.
    @Test fun fetchingSnackbarAndForegroundRefresh() {
        see("Fetching latest episodes")
        follow("kitchen", "Kitchen Science")
        app.addEpisode("kitchen-science", "Fresh Pasta")
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        tab("Latest")
        see("Fresh Pasta")
    }

    // A chosen skip length survives a restart and is used by the player.
    @Test fun settingsPersistedAndApplied() {
        tab("Settings")
        tap("10 seconds")
        restart()
        tab("Settings")
        compose.onNode(hasText("10 seconds")).assertIsSelected()
        playKitchen()
        see("Forward 10 seconds")
    }

    // Latest draws dividers between its rows unless the setting removes them.
    @Test fun removeDividersOnLatest() {
        follow("kitchen", "Kitchen Science")
        tab("Latest")
        val withDividers = rowGap()
        tab("Settings")
        tap("UI")
        tap("Remove horizontal dividers")
        tab("Latest")
        assertTrue(rowGap() < withDividers)
    }

    /** The distance between the tops of two neighbouring episode titles on Latest. */
    private fun rowGap(): Float {
        see("Salt & Boiling Water", "Why Bread Rises")
        val top = { t: String -> compose.onNode(hasText(t)).fetchSemanticsNode().boundsInRoot.top }
        return top("Why Bread Rises") - top("Salt & Boiling Water")
    }
}
