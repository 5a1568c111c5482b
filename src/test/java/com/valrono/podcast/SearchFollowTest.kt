package com.valrono.podcast

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchFollowTest : AppCase() {
    // The directory search lists the podcasts that match the term.
    @Test fun directorySearch() {
        search("garden")
        see("Morning Garden Talk", "Ana Lopes")
        assertFalse(shown("Kitchen Science"))
    }

    // Unfollowing offers Undo, which follows the podcast again.
    @Test fun followUnfollowUndo() {
        follow("kitchen", "Kitchen Science")
        tap("Following")
        tab("Subscriptions")
        see("No subscriptions yet")
        tap("Undo")
        see("Kitchen Science")
    }

    // Undo on a podcast's page moves to Subscriptions, which the Latest tab then leaves.
    @Test fun undoOnPodcastPage() {
        follow("kitchen", "Kitchen Science")
        tab("Subscriptions")
        tap("Kitchen Science")
        tap("Following")
        tap("Undo")
        tab("Latest")
        see("Why Bread Rises")
        tab("Subscriptions")
        see("Tom Reyes")
        gone("Why Bread Rises")
    }

    // A podcast opens on its detail page; one whose feed is gone shows the not-found screen.
    @Test fun detailAndNotFound() {
        search("s")
        tap("Deep Space Notes")
        see("Orbit Lab", "Why Probes Swing Past Planets", "Listening to Pulsars")
        tap("Back")
        tap("Lost Signals")
        see("Podcast feed not found")
        tap(hasText("Back"))
        see("Lost Signals", "Deep Space Notes")
    }

    // Followed podcasts are listed; Refresh fetches their new episodes.
    @Test fun subscriptionsAndRefresh() {
        follow("garden", "Morning Garden Talk")
        tab("Subscriptions")
        see("Morning Garden Talk")
        app.addEpisode("morning-garden-talk", "Winter Beans")
        tap("Refresh")
        see("Refreshed 1 podcasts")
        tab("Latest")
        see("Winter Beans")
    }

    // A feed added by URL is followed; Save is disabled while the URL is blank.
    @Test fun addFeedByUrl() {
        tab("Subscriptions")
        tap("Add RSS Feed")
        see("Add Custom Podcast")
        compose.onNode(hasText("Save") and hasClickAction()).assertIsNotEnabled()
        type("${app.server.baseUrl}/feeds/kitchen-science.xml")
        tap("Save")
        see("Subscribed to Kitchen Science", "Kitchen Science")
    }

    // Latest lists the followed podcasts' episodes, newest first.
    @Test fun latestEpisodes() {
        follow("kitchen", "Kitchen Science")
        tab("Latest")
        see("Salt & Boiling Water", "Why Bread Rises", "The Perfect Soft Egg")
        val y = listOf("Salt & Boiling Water", "Why Bread Rises", "The Perfect Soft Egg")
            .map { compose.onNode(hasText(it)).fetchSemanticsNode().positionInRoot.y }
        assertTrue(y == y.sorted())
    }
}
