package com.valrono.podcast

import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import com.valrono.podcast.data.PodcastDatabase
import com.valrono.podcast.data.SettingsManager
import com.valrono.stubs.server.StubServer
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.Rule
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers

/** Per test: a stand-in server on a free port over a copy of its data, a fresh database, a media player. */
class AppRule(private val audioBytesPerSecond: Int = 0) : TestRule {
    val data: File = Files.createTempDirectory("stub").toFile()
    lateinit var server: StubServer
    private var online = true

    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            File("stubs/server/data").copyRecursively(data, true)
            server = StubServer(data, audioBytesPerSecond).apply { start(0) }
            SettingsManager(ApplicationProvider.getApplicationContext()).directoryBaseUrl = server.baseUrl
            PodcastDatabase::class.java.getDeclaredField("instance").run {
                isAccessible = true
                (get(null) as PodcastDatabase?)?.close()
                set(null, null)
            }
            // A streamed source needs the server, as on a device; a downloaded file always plays.
            ShadowMediaPlayer.setMediaInfoProvider {
                val http = ReflectionHelpers.getField<String>(it, "dataSource").startsWith("http")
                if (online || !http) ShadowMediaPlayer.MediaInfo(60_000, 100) else null
            }
            try { base.evaluate() } finally { server.stop(); data.deleteRecursively() }
        }
    }

    /** Takes the network away: the server stops and streams fail. */
    fun offline() {
        server.stop()
        online = false
    }

    /** Adds an episode titled [title] to the feed [feed] on the server. */
    fun addEpisode(feed: String, title: String) = File(data, "feeds/$feed.xml").run {
        writeText(readText().replace("</channel>", "<item><title>$title</title><pubDate>Mon, 5 Jan 2026 12:00:00 GMT</pubDate>" +
            "<enclosure url=\"{BASE}/audio/space-03.wav\" type=\"audio/wav\"/></item></channel>"))
    }
}

/** MainActivity with the whole app on [AppRule], and the steps a user takes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppCase(audioBytesPerSecond: Int = 0) {
    @get:Rule(order = 0) val app = AppRule(audioBytesPerSecond)
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /** Lets [ms] of device time pass, giving the app's threads real time too. */
    fun pump(ms: Long = 300) = repeat((ms / 50).toInt()) {
        compose.mainClock.advanceTimeBy(50)
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        repeat(1000) { if (condition()) return else pump(50) }
        throw AssertionError("timed out waiting for $what\n" + compose.onAllNodes(isRoot()).printToString())
    }

    fun found(m: SemanticsMatcher) = compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()

    fun shown(text: String) = found(hasText(text) or hasContentDescription(text))

    fun see(vararg texts: String) = texts.forEach { t -> waitFor(t) { shown(t) } }

    /** Waits for a text that holds [part]. */
    fun seePart(part: String) = waitFor(part) { found(hasText(part, substring = true)) }

    fun gone(text: String) = waitFor("$text gone") { !shown(text) }

    fun tap(m: SemanticsMatcher) {
        waitFor(m.description) { found(m and hasClickAction()) }
        compose.onAllNodes(m and hasClickAction()).onLast().performClick()
        pump()
    }

    fun tap(text: String) = tap(hasText(text) or hasContentDescription(text))

    /** Opens a tab of the navigation bar. */
    fun tab(name: String) = tap(hasContentDescription(name) and hasText(name))

    fun type(text: String) = compose.onAllNodes(hasSetTextAction()).onLast().performTextInput(text)

    /** Recreates MainActivity with a new view model, as when the app starts again. */
    fun restart() {
        compose.activityRule.scenario.onActivity { it.viewModelStore.clear() }.recreate()
        pump()
    }

    /** Follows Kitchen Science and plays its oldest episode from Latest. */
    fun playKitchen() {
        follow("kitchen", "Kitchen Science")
        tab("Latest")
        tap("Play")
        see("The Perfect Soft Egg", "Pause")
    }

    /** Follows the podcast that the search [term] finds, from the Search tab. */
    fun follow(term: String, title: String) {
        search(term)
        see(title)
        tap("Follow")
        see("Followed $title")
    }

    fun search(term: String) {
        tab("Search")
        type(term)
        tap(hasText("Search") and !hasContentDescription("Search"))
    }
}
