package com.valrono.podcast.api

import android.util.Xml
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The app's HTTP client: searches the podcast directory and fetches and parses podcasts' RSS
 * feeds. Blocking calls: run them off the main thread.
 */
object PodcastApiClient {
    private const val CONNECT_TIMEOUT_MS = 15_000
    private const val READ_TIMEOUT_MS = 30_000
    private const val MAX_REDIRECTS = 5
    private const val ITUNES_NS = "http://www.itunes.com/dtds/podcast-1.0.dtd"

    /** RFC 822 date shapes seen in feeds, tried in order after any weekday is dropped. */
    private val PUB_DATE_PATTERNS = listOf(
        "d MMM yyyy HH:mm:ss Z",
        "d MMM yyyy HH:mm:ss z",
        "d MMM yyyy HH:mm Z",
        "d MMM yyyy HH:mm z",
        "d MMM yyyy HH:mm:ss",
        "d MMM yyyy"
    )

    /**
     * Searches the directory at [directoryBaseUrl] for podcasts matching [term]; a non-2xx answer
     * raises an IOException with its code.
     */
    fun searchPodcasts(directoryBaseUrl: String, term: String): ItunesPodcastSearchResponse {
        val url = directoryBaseUrl.trimEnd('/') +
            "/search?media=podcast&term=" + URLEncoder.encode(term, "UTF-8")
        val connection = openConnection(url)
        try {
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("Search failed: HTTP $code")
            val body = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            return parseSearchResponse(body)
        } finally {
            connection.disconnect()
        }
    }

    /** Reads a directory answer of the shape {"resultCount":N,"results":[...]}. */
    fun parseSearchResponse(json: String): ItunesPodcastSearchResponse {
        val results = JSONObject(json).optJSONArray("results")
            ?: return ItunesPodcastSearchResponse(emptyList())
        val podcasts = (0 until results.length()).mapNotNull { index ->
            val item = results.optJSONObject(index) ?: return@mapNotNull null
            ItunesPodcastResult(
                id = item.optLong("collectionId").toString(),
                title = item.optString("collectionName"),
                author = item.optString("artistName"),
                description = item.optString("description"),
                imageUrl = item.stringOrNull("artworkUrl600") ?: item.stringOrNull("artworkUrl100"),
                feedUrl = item.stringOrNull("feedUrl")
            )
        }
        return ItunesPodcastSearchResponse(podcasts)
    }

    /**
     * Fetches and parses the RSS feed at [feedUrl]. HTTP 404 raises FeedNotFoundException, 410
     * FeedGoneException, any other non-2xx an IOException with the code.
     */
    fun fetchFeed(feedUrl: String): RssFeedParseResult {
        val connection = openConnection(feedUrl)
        try {
            when (val code = connection.responseCode) {
                HttpURLConnection.HTTP_NOT_FOUND -> throw FeedNotFoundException()
                HttpURLConnection.HTTP_GONE -> throw FeedGoneException()
                !in 200..299 -> throw IOException("Feed fetch failed: HTTP $code")
            }
            return connection.inputStream.use { parseFeed(it) }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Opens a GET connection to [url] with the given request headers and follows redirects
     * itself, since HttpURLConnection won't follow one from http to https or back.
     */
    fun openConnection(url: String, headers: Map<String, String> = emptyMap()): HttpURLConnection {
        var current = URL(url)
        repeat(MAX_REDIRECTS + 1) {
            val connection = current.openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            connection.connectTimeout = CONNECT_TIMEOUT_MS
            connection.readTimeout = READ_TIMEOUT_MS
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            val code = connection.responseCode
            val location = connection.getHeaderField("Location")
            if (code in 300..399 && code != HttpURLConnection.HTTP_NOT_MODIFIED && location != null) {
                connection.disconnect()
                current = URL(current, location)
            } else {
                return connection
            }
        }
        throw IOException("Too many redirects: $url")
    }

    /**
     * Parses an RSS document: the channel's title, author (itunes:author, else author), image
     * (itunes:image href, else image/url) and description (else itunes:summary), and its items.
     * Items without an enclosure URL are skipped; missing fields are "".
     */
    fun parseFeed(input: InputStream): RssFeedParseResult {
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        parser.setInput(input, null)
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "channel") {
                return readChannel(parser)
            }
        }
        throw IOException("Not an RSS feed: no channel")
    }

    /**
     * Turns an RSS pubDate ("Tue, 02 Dec 2025 08:00:00 GMT", "+0000" zones, with or without the
     * weekday) into epoch millis; 0 when it can't be read.
     */
    fun parsePubDate(pubDate: String): Long {
        val text = pubDate.trim().substringAfter(',').trim().replace(Regex("\\s+"), " ")
        if (text.isEmpty()) return 0L
        for (pattern in PUB_DATE_PATTERNS) {
            val format = SimpleDateFormat(pattern, Locale.US)
            format.timeZone = java.util.TimeZone.getTimeZone("GMT")
            val position = ParsePosition(0)
            val date = format.parse(text, position)
            if (date != null && position.index == text.length) return date.time
        }
        return 0L
    }

    /**
     * Turns an itunes:duration ("HH:MM:SS", "MM:SS" or plain seconds) into millis; 0 when it
     * can't be read.
     */
    fun parseDuration(duration: String): Long {
        val parts = duration.trim().split(':')
        if (parts.size > 3 || parts.any { it.isBlank() }) return 0L
        if (parts.size == 1) {
            val seconds = parts[0].toDoubleOrNull() ?: return 0L
            return if (seconds >= 0) (seconds * 1000).toLong() else 0L
        }
        var seconds = 0L
        for (part in parts) {
            val value = part.trim().toLongOrNull() ?: return 0L
            if (value < 0) return 0L
            seconds = seconds * 60 + value
        }
        return seconds * 1000
    }

    private fun readChannel(parser: XmlPullParser): RssFeedParseResult {
        var title = ""
        var author = ""
        var plainAuthor = ""
        var itunesImage: String? = null
        var image: String? = null
        var description = ""
        var summary = ""
        val episodes = mutableListOf<ItunesEpisodeResult>()
        forEachChild(parser) {
            val itunes = isItunes(parser)
            when {
                parser.name == "item" && !itunes -> readItem(parser)?.let(episodes::add)
                parser.name == "title" && !itunes -> title = readText(parser)
                parser.name == "description" && !itunes -> description = readText(parser)
                parser.name == "summary" && itunes -> summary = readText(parser)
                parser.name == "author" && itunes -> author = readText(parser)
                parser.name == "author" -> plainAuthor = readText(parser)
                parser.name == "image" && itunes -> {
                    itunesImage = parser.getAttributeValue(null, "href")
                    skip(parser)
                }
                parser.name == "image" -> image = readImageUrl(parser)
                else -> skip(parser)
            }
        }
        return RssFeedParseResult(
            episodes = episodes,
            description = description.ifEmpty { summary },
            title = title,
            author = author.ifEmpty { plainAuthor },
            imageUrl = itunesImage?.takeIf { it.isNotBlank() } ?: image?.takeIf { it.isNotBlank() }
        )
    }

    private fun readItem(parser: XmlPullParser): ItunesEpisodeResult? {
        var title = ""
        var description = ""
        var summary = ""
        var pubDate = ""
        var duration = ""
        var audioUrl: String? = null
        forEachChild(parser) {
            val itunes = isItunes(parser)
            when {
                parser.name == "title" && !itunes -> title = readText(parser)
                parser.name == "description" && !itunes -> description = readText(parser)
                parser.name == "summary" && itunes -> summary = readText(parser)
                parser.name == "pubDate" -> pubDate = readText(parser)
                parser.name == "duration" && itunes -> duration = readText(parser)
                parser.name == "enclosure" -> {
                    audioUrl = parser.getAttributeValue(null, "url")?.trim()
                    skip(parser)
                }
                else -> skip(parser)
            }
        }
        val url = audioUrl?.takeIf { it.isNotEmpty() } ?: return null
        return ItunesEpisodeResult(title, description.ifEmpty { summary }, pubDate, duration, url)
    }

    private fun readImageUrl(parser: XmlPullParser): String? {
        var url: String? = null
        forEachChild(parser) {
            if (parser.name == "url") url = readText(parser) else skip(parser)
        }
        return url
    }

    /** Calls [onStart] at each child element's start tag; [onStart] must consume the element. */
    private inline fun forEachChild(parser: XmlPullParser, onStart: () -> Unit) {
        val depth = parser.depth
        while (true) {
            val event = parser.next()
            if (event == XmlPullParser.END_DOCUMENT) return
            if (event == XmlPullParser.END_TAG && parser.depth == depth) return
            if (event == XmlPullParser.START_TAG) onStart()
        }
    }

    /** The text of the current element and its descendants, trimmed; ends on its end tag. */
    private fun readText(parser: XmlPullParser): String {
        val text = StringBuilder()
        var depth = 1
        while (depth > 0) {
            when (parser.next()) {
                XmlPullParser.TEXT -> text.append(parser.text)
                XmlPullParser.START_TAG -> depth++
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.END_DOCUMENT -> break
            }
        }
        return text.toString().trim()
    }

    private fun skip(parser: XmlPullParser) {
        readText(parser)
    }

    private fun isItunes(parser: XmlPullParser): Boolean =
        parser.namespace.equals(ITUNES_NS, ignoreCase = true)

    private fun JSONObject.stringOrNull(name: String): String? =
        if (has(name) && !isNull(name)) optString(name).takeIf { it.isNotBlank() } else null
}
