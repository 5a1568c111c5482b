/*
 * Fetches directory search results and RSS feeds over blocking HTTP. Both requests go through get,
 * which opens the connection with openConnection's manual redirect loop. It then turns status
 * codes into exceptions and hands the body to a reader before disconnecting. Feed bodies go to
 * parseFeed, which walks the XML with a pull parser and the recursive readFields, flattening each
 * element's children into a map from name to text. parsePubDate and parseDuration turn raw feed
 * strings into millis and return 0 instead of throwing.
 */
package com.valrono.podcast.api

import android.util.Xml
import org.json.JSONArray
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
import java.util.TimeZone

/** HTTP client for the podcast directory and RSS feeds; blocking calls. */
object PodcastApiClient {
    private const val ITUNES_NAMESPACE = "http://www.itunes.com/dtds/podcast-1.0.dtd"

    /** Searches the directory for [term]; non-2xx raises IOException. */
    fun searchPodcasts(directoryBaseUrl: String, term: String): ItunesPodcastSearchResponse {
        // The term is form-encoded, so "true crime" is sent as "true+crime".
        val url = directoryBaseUrl.trimEnd('/') + "/search?media=podcast&term=" + URLEncoder.encode(term, "UTF-8")
        val results = JSONObject(get(url, false) { it.reader().readText() }).optJSONArray("results") ?: JSONArray()
        return ItunesPodcastSearchResponse((0 until results.length()).mapNotNull(results::optJSONObject).map {
            // A missing collectionId becomes "0"; artworkUrl100 is used when artworkUrl600 is null
            // or blank.
            ItunesPodcastResult(
                it.optLong("collectionId").toString(), it.optString("collectionName"), it.optString("artistName"),
                it.optString("description"), it.string("artworkUrl600") ?: it.string("artworkUrl100"), it.string("feedUrl")
            )
        })
    }

    /** Fetches and parses a feed: 404 raises FeedNotFoundException, 410 FeedGoneException. */
    fun fetchFeed(feedUrl: String): RssFeedParseResult = get(feedUrl, true, ::parseFeed)

    /**
     * [feed] decides whether 404 and 410 get their own exceptions. [read] runs before the finally
     * disconnects, so it must finish with the stream rather than return it.
     */
    private fun <T> get(url: String, feed: Boolean, read: (InputStream) -> T): T {
        val connection = openConnection(url)
        try {
            val code = connection.responseCode
            if (feed && code == 404) throw FeedNotFoundException()
            if (feed && code == 410) throw FeedGoneException()
            if (code !in 200..299) throw IOException((if (feed) "Feed fetch" else "Search") + " failed: HTTP $code")
            return connection.inputStream.use(read)
        } finally {
            connection.disconnect()
        }
    }

    /** Opens a GET and follows redirects, also between http and https. */
    fun openConnection(url: String, headers: Map<String, String> = emptyMap()): HttpURLConnection {
        var current = URL(url)
        // Up to six requests: five redirects are followed, and a sixth in a row throws.
        repeat(6) {
            val connection = (current.openConnection() as HttpURLConnection).apply {
                // The loop follows redirects itself, since HttpURLConnection won't follow one that
                // switches between http and https. Headers are set again on every hop, so a Range
                // header survives.
                instanceFollowRedirects = false
                connectTimeout = 15_000
                readTimeout = 30_000
                for ((name, value) in headers) setRequestProperty(name, value)
            }
            val location = connection.getHeaderField("Location")
            // Reading the header sends the request. A 3xx without Location, such as 304, is
            // returned as it is, and get then rejects it as non-2xx.
            if (connection.responseCode !in 300..399 || location == null) return connection
            connection.disconnect()
            current = URL(current, location)
        }
        throw IOException("Too many redirects: $url")
    }

    /** Parses an RSS channel and its items that have an enclosure; missing fields are "". */
    fun parseFeed(input: InputStream): RssFeedParseResult {
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        parser.setInput(input, null)
        // Skips to the first channel start tag at any depth; reaching the document's end without
        // one throws.
        while (parser.next() != XmlPullParser.START_TAG || parser.name != "channel") {
            if (parser.eventType == XmlPullParser.END_DOCUMENT) throw IOException("Not an RSS feed: no channel")
        }
        val episodes = mutableListOf<ItunesEpisodeResult>()
        var image: String? = null
        // Items and the plain image element are read inside the callback, which returns true so
        // readFields doesn't store them again.
        val channel = readFields(parser) { key ->
            when (key) {
                "item" -> readFields(parser).let { item ->
                    val url = item["enclosure@url"]?.trim().orEmpty()
                    if (url.isNotEmpty()) episodes += ItunesEpisodeResult(
                        item.text("title"), item.description(), item.text("pubDate"), item.text("itunes:duration"), url
                    )
                }
                "image" -> image = readFields(parser)["url"]
                else -> return@readFields false
            }
            true
        }
        return RssFeedParseResult(
            episodes, channel.description(), channel.text("title"),
            channel.text("itunes:author").ifEmpty { channel.text("author") },
            channel["itunes:image@href"]?.takeIf { it.isNotBlank() } ?: image?.takeIf { it.isNotBlank() }
        )
    }

    /** An RFC 822 pubDate (weekday optional) as epoch millis; 0 when unreadable. */
    fun parsePubDate(pubDate: String): Long {
        // Drops the weekday (a string without a comma is kept whole), collapses whitespace and
        // turns a trailing "UT" into "GMT".
        val text = pubDate.substringAfter(',').trim().replace(Regex("\\s+"), " ").replace(Regex(" UT$"), " GMT")
        // Patterns go from most to least detailed; the empty one reads the date alone, at midnight
        // GMT.
        for (time in listOf("HH:mm:ss Z", "HH:mm:ss z", "HH:mm Z", "HH:mm z", "HH:mm:ss", "")) {
            val format = SimpleDateFormat("d MMM yy $time".trim(), Locale.US)
            format.timeZone = TimeZone.getTimeZone("GMT")
            val position = ParsePosition(0)
            val date = format.parse(text, position) ?: continue
            // Only a parse that uses the whole text counts, so "HH:mm" can't match a time with
            // seconds and drop them.
            if (position.index == text.length) return date.time
        }
        return 0L
    }

    /** An itunes:duration ("H:M:S", "M:S" or seconds) as millis; 0 when unreadable. */
    fun parseDuration(duration: String): Long {
        val parts = duration.trim().split(':')
        // A single field is seconds and may be fractional: "90.5" gives 90500.
        if (parts.size == 1) return parts[0].toDoubleOrNull()?.takeIf { it >= 0 }?.let { (it * 1000).toLong() } ?: 0L
        if (parts.size > 3) return 0L
        // Base-60 fold: "1:02:03" gives (1*60+2)*60+3 = 3723 s, so 3723000 ms. Any unreadable or
        // negative part makes the whole call return 0.
        return 1000 * parts.fold(0L) { sum, part -> sum * 60 + (part.trim().toLongOrNull()?.takeIf { it >= 0 } ?: return 0L) }
    }

    // Children's texts by name ("itunes:x" in that namespace, "x@url"/"x@href" attributes), own text as "".
    private fun readFields(parser: XmlPullParser, special: (String) -> Boolean = { false }): Map<String, String> {
        // Expects the parser on a start tag and leaves it on the matching end tag, which lets
        // parseFeed's callback and the recursion carry on. A repeated child name keeps the last
        // one's text.
        val fields = HashMap<String, String>()
        val text = StringBuilder()
        while (true) {
            when (parser.next()) {
                XmlPullParser.TEXT -> text.append(parser.text)
                XmlPullParser.START_TAG -> {
                    val key = (if (parser.namespace.equals(ITUNES_NAMESPACE, true)) "itunes:" else "") + parser.name
                    // When [special] returns true, it must already have read the child up to its
                    // end tag.
                    if (special(key)) continue
                    for (name in listOf("url", "href")) parser.getAttributeValue(null, name)?.let { fields["$key@$name"] = it }
                    val child = readFields(parser).text("")
                    fields[key] = child.trim()
                    text.append(child)
                }
                else -> break
            }
        }
        fields[""] = text.toString()
        return fields
    }

    private fun Map<String, String>.text(key: String) = get(key).orEmpty()

    private fun Map<String, String>.description() = text("description").ifEmpty { text("itunes:summary") }

    private fun JSONObject.string(name: String): String? =
        if (isNull(name)) null else optString(name).takeIf { it.isNotBlank() }
}
