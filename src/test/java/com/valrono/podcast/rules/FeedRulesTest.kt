/*
 * Checks the feed and directory rules of PodcastApiClient and PodcastRepository without any
 * screen: date and duration parsing, feed XML with missing parts, HTTP status mapping for feeds,
 * and mapping of directory search results. The feed status test runs against StubServer, while the
 * search test runs a JDK HttpServer so that it can read the raw query and force a 500. Robolectric
 * supplies the application that Room and SettingsManager need.
 */
package com.valrono.podcast.rules

import androidx.room.Room
import com.sun.net.httpserver.HttpServer
import com.valrono.podcast.api.*
import com.valrono.podcast.data.Podcast
import com.valrono.podcast.data.PodcastDatabase
import com.valrono.podcast.data.PodcastRepository
import com.valrono.podcast.data.SettingsManager
import com.valrono.stubs.server.StubServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.net.InetSocketAddress
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class FeedRulesTest {
    /**
     * Expectations are written in UTC, so offsets are checked: "12:00:00 +0100" must equal 11:00Z.
     */
    private fun utc(time: String) = Instant.parse(time).toEpochMilli()

    /**
     * EST is five hours behind UTC, so 10:00 EST expects 15:00Z; a date alone expects midnight
     * UTC.
     */
    @Test // RFC 822 dates (weekday optional, 2- or 4-digit year, zone names or offsets); unreadable ones are 0
    fun pubDates() = mapOf(
        "Mon, 1 Dec 2025 12:00:00 GMT" to utc("2025-12-01T12:00:00Z"),
        "1 Dec 2025 12:00:00 +0100" to utc("2025-12-01T11:00:00Z"),
        "Tue,  02 Dec 2025 08:30 -0500" to utc("2025-12-02T13:30:00Z"),
        "Wed, 03 Dec 2025 10:00:00 EST" to utc("2025-12-03T15:00:00Z"),
        "Thu, 04 Dec 25 10:00:00 GMT" to utc("2025-12-04T10:00:00Z"),
        "Fri, 05 Dec 2025 10:00:00 UT" to utc("2025-12-05T10:00:00Z"),
        "4 Dec 2025" to utc("2025-12-04T00:00:00Z"),
        "yesterday" to 0L, "" to 0L, "Mon, 1 Dec 2025 12:00:00 GMT junk" to 0L
    ).forEach { (text, millis) -> assertEquals(text, millis, PodcastApiClient.parsePubDate(text)) }

    /**
     * "1:02:03" is 3600 + 120 + 3 = 3723 seconds, or 3_723_000 ms; spaces around a number are
     * tolerated.
     */
    @Test // itunes:duration as H:M:S, M:S or seconds; anything else is 0
    fun durations() = mapOf(
        "1:02:03" to 3_723_000L, "02:03" to 123_000L, "45" to 45_000L, " 90 " to 90_000L,
        "abc" to 0L, "1:2:3:4" to 0L, "-5" to 0L, "1::2" to 0L, "" to 0L
    ).forEach { (text, millis) -> assertEquals(text, millis, PodcastApiClient.parseDuration(text)) }

    @Test // missing fields are "", fallbacks apply, items without an enclosure URL are skipped
    fun missingFields() {
        // The second item has no enclosure and the third has a blank URL, so only the first and
        // fourth are expected; the blank itunes:image href gives way to the image url.
        val xml = """<rss xmlns:itunes="http://www.itunes.com/dtds/podcast-1.0.dtd"><channel><author>Au</author>
            <itunes:image href=" "/><image><url>http://i/c.png</url></image>
            <item><title>A</title><enclosure url="http://x/a.mp3"/></item><item><title>No audio</title></item>
            <item><enclosure url=" "/></item><item><itunes:summary>S</itunes:summary><enclosure url="http://x/b.mp3"/></item>
            </channel></rss>"""
        // The fourth item's summary S is expected as the second field, with an empty title.
        val episodes = listOf(ItunesEpisodeResult("A", "", "", "", "http://x/a.mp3"), ItunesEpisodeResult("", "S", "", "", "http://x/b.mp3"))
        assertEquals(RssFeedParseResult(episodes, "", "", "Au", "http://i/c.png"), PodcastApiClient.parseFeed(xml.byteInputStream()))
    }

    @Test // a feed answering 404 is FeedNotFoundException, 410 FeedGoneException
    fun feedHttpErrors() {
        // Port 0 takes a free port; the finally block stops the server even when an assertion
        // fails.
        val server = StubServer().apply { start(0) }
        try {
            assertThrows(FeedNotFoundException::class.java) { PodcastApiClient.fetchFeed("${server.baseUrl}/feeds/none.xml") }
            assertThrows(FeedGoneException::class.java) { PodcastApiClient.fetchFeed("${server.baseUrl}/gone/old.xml") }
        } finally {
            server.stop()
        }
    }

    @Test // directory JSON to Podcast fields (artwork 600 else 100, absent URLs null); the term is encoded; HTTP errors fail
    fun searchMapping() {
        // Set on the server's handler thread and read only after runBlocking has returned.
        var query = ""
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/search") { exchange ->
            query = exchange.requestURI.rawQuery
            // A length of -1 sends no body; 0 on the success path means a body of unknown length.
            if ("fail" in query) exchange.sendResponseHeaders(500, -1) else {
                exchange.sendResponseHeaders(200, 0)
                exchange.responseBody.write(("""{"results":[{"collectionId":42,"collectionName":"A","artistName":"B","description":"D",""" +
                    """"artworkUrl600":"","artworkUrl100":"http://i/100.png","feedUrl":"http://f/a.xml"},""" +
                    """{"collectionId":7,"collectionName":"C","feedUrl":null}]}""").toByteArray())
            }
            // Closing ends the response, so the client can finish reading.
            exchange.close()
        }
        http.start()
        val app = RuntimeEnvironment.getApplication()
        val settings = SettingsManager(app).apply { directoryBaseUrl = "http://127.0.0.1:${http.address.port}/" }
        val repository = PodcastRepository(Room.inMemoryDatabaseBuilder(app, PodcastDatabase::class.java).build().podcastDao(), settings)
        try {
            // An empty artworkUrl600 falls back to artworkUrl100; absent names become "" and
            // absent URLs null.
            assertEquals(
                listOf(Podcast("42", "A", "B", "D", "http://i/100.png", "http://f/a.xml"), Podcast("7", "C", "", "", null, null)),
                runBlocking { repository.searchPodcasts("a b&c").first().getOrThrow() }
            )
            // Spaces are encoded as + and & as %26, after media=podcast.
            assertEquals("media=podcast&term=a+b%26c", query)
            // A 500 comes back as a failed Result holding an IOException, not as a thrown
            // exception.
            assertTrue(runBlocking { repository.searchPodcasts("fail").first() }.exceptionOrNull() is IOException)
        } finally {
            http.stop(0)
        }
    }
}
