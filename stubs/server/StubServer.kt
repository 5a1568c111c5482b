// The stand-in server: it stands in for the podcast directory (its search answers) and for the
// podcasts' own web hosts (their RSS feeds, artwork and episode audio), so that no run or test of
// the app reaches outside this machine. Everything it serves is computed from stubs/server/data:
// data/feeds/<name>.xml are the podcasts' feeds, data/audio/ their episodes' audio.
//
//   GET /search?term=...&media=podcast  directory search over the feeds' titles and authors (JSON)
//   GET /feeds/<name>.xml               a feed, its {BASE} placeholders replaced by this server's URL
//   GET /art/<name>.png                 a podcast's artwork: a solid-colour square made on the fly
//   GET /audio/<file>                   an audio file; honours "Range: bytes=N-" (206) for resumes
//   /gone/...                           410 Gone (a feed that was taken down); anything else 404
package com.valrono.stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import javax.imageio.ImageIO

/**
 * The stand-in for the podcast directory and the podcasts' web hosts, serving from [dataDir].
 * [audioBytesPerSecond] slows audio down (0: full speed) so that a download can be paused.
 */
class StubServer(
    private val dataDir: File = File("stubs/server/data"),
    private val audioBytesPerSecond: Int = 0
) {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** "http://127.0.0.1:PORT" of the running server. */
    val baseUrl: String
        get() = "http://127.0.0.1:" + (server ?: error("StubServer is not started")).address.port

    /** Starts serving on 127.0.0.1:[port] (0: a free port) and returns the bound port. */
    fun start(port: Int = 0): Int {
        val httpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val pool = Executors.newCachedThreadPool { task -> Thread(task, "stub-server").apply { isDaemon = true } }
        httpServer.executor = pool
        httpServer.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: java.io.IOException) {
                // The client went away mid-answer (a paused or cancelled download): nothing to do.
            } catch (e: InterruptedException) {
                // stop() while an answer was being sent.
            } catch (e: Exception) {
                System.err.println("stub server: ${exchange.requestURI}: $e")
            } finally {
                exchange.close()
            }
        }
        httpServer.start()
        server = httpServer
        executor = pool
        return httpServer.address.port
    }

    /** Stops the server at once. */
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        when {
            path == "/search" -> search(exchange)
            path.startsWith("/feeds/") -> feed(exchange, path.removePrefix("/feeds/"))
            path.startsWith("/art/") -> art(exchange, path.removePrefix("/art/"))
            path.startsWith("/audio/") -> audio(exchange, path.removePrefix("/audio/"))
            path == "/gone" || path.startsWith("/gone/") -> sendText(exchange, 410, "Gone")
            else -> sendText(exchange, 404, "Not found")
        }
    }

    /** A podcast matches when every word of the term is in its title or author, any case. */
    private fun search(exchange: HttpExchange) {
        val term = query(exchange)["term"].orEmpty()
        val words = term.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val matches = if (words.isEmpty()) emptyList() else feedFiles().filter { file ->
            val info = feedInfo(file)
            val text = (info.first + " " + info.second).lowercase()
            words.all { it in text }
        }
        val results = matches.joinToString(",") { file ->
            val name = file.nameWithoutExtension
            val (title, author) = feedInfo(file)
            "{\"wrapperType\":\"track\",\"kind\":\"podcast\"," +
                "\"collectionId\":${collectionId(name)}," +
                "\"collectionName\":${json(title)}," +
                "\"artistName\":${json(author)}," +
                "\"artworkUrl600\":${json("$baseUrl/art/$name.png")}," +
                "\"feedUrl\":${json("$baseUrl/feeds/$name.xml")}}"
        }
        val body = "{\"resultCount\":${matches.size},\"results\":[$results]}"
        send(exchange, 200, "application/json; charset=utf-8", body.toByteArray())
    }

    private fun feed(exchange: HttpExchange, fileName: String) {
        val file = safeFile("feeds", fileName)
        if (file == null || !fileName.endsWith(".xml")) return sendText(exchange, 404, "Not found")
        val body = file.readText().replace("{BASE}", baseUrl)
        send(exchange, 200, "application/rss+xml; charset=utf-8", body.toByteArray())
    }

    /** A solid square in a colour of the podcast's own, for each podcast that has a feed. */
    private fun art(exchange: HttpExchange, fileName: String) {
        val name = fileName.removeSuffix(".png")
        if (!fileName.endsWith(".png") || safeFile("feeds", "$name.xml") == null) {
            return sendText(exchange, 404, "Not found")
        }
        // Pixels set directly: no Graphics, so nothing asks for a display.
        val rgb = Color.HSBtoRGB((collectionId(name) % 360) / 360f, 0.55f, 0.85f)
        val image = BufferedImage(ART_SIZE, ART_SIZE, BufferedImage.TYPE_INT_RGB)
        image.setRGB(0, 0, ART_SIZE, ART_SIZE, IntArray(ART_SIZE * ART_SIZE) { rgb }, 0, ART_SIZE)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        send(exchange, 200, "image/png", png)
    }

    private fun audio(exchange: HttpExchange, fileName: String) {
        val file = safeFile("audio", fileName) ?: return sendText(exchange, 404, "Not found")
        val length = file.length()
        val headers = exchange.responseHeaders
        headers.set("Content-Type", if (fileName.endsWith(".wav")) "audio/wav" else "application/octet-stream")
        headers.set("Accept-Ranges", "bytes")
        var start = 0L
        var end = length - 1
        var status = 200
        val range = exchange.requestHeaders.getFirst("Range")
        if (range != null) {
            val match = Regex("bytes=(\\d*)-(\\d*)").matchEntire(range.trim())
                ?: return sendText(exchange, 416, "Bad range")
            val (first, last) = match.destructured
            when {
                first.isNotEmpty() -> {
                    start = first.toLong()
                    if (last.isNotEmpty()) end = minOf(last.toLong(), length - 1)
                }
                // "bytes=-N": the last N bytes.
                last.isNotEmpty() -> start = maxOf(0L, length - last.toLong())
                else -> return sendText(exchange, 416, "Bad range")
            }
            if (start >= length || start > end) {
                headers.set("Content-Range", "bytes */$length")
                return sendText(exchange, 416, "Range not satisfiable")
            }
            status = 206
            headers.set("Content-Range", "bytes $start-$end/$length")
        }
        val count = end - start + 1
        if (exchange.requestMethod == "HEAD") {
            headers.set("Content-Length", count.toString())
            exchange.sendResponseHeaders(status, -1)
            return
        }
        exchange.sendResponseHeaders(status, count)
        RandomAccessFile(file, "r").use { input ->
            input.seek(start)
            val buffer = ByteArray(if (audioBytesPerSecond > 0) minOf(8192, audioBytesPerSecond) else 8192)
            var left = count
            while (left > 0) {
                val read = input.read(buffer, 0, minOf(buffer.size.toLong(), left).toInt())
                if (read < 0) break
                exchange.responseBody.write(buffer, 0, read)
                exchange.responseBody.flush()
                left -= read
                if (audioBytesPerSecond > 0) Thread.sleep(read * 1000L / audioBytesPerSecond)
            }
        }
    }

    private fun feedFiles(): List<File> =
        File(dataDir, "feeds").listFiles { file -> file.isFile && file.name.endsWith(".xml") }
            ?.sortedBy { it.name }
            .orEmpty()

    /** The channel's title and author (itunes:author, else author), read from the feed file. */
    private fun feedInfo(file: File): Pair<String, String> {
        val text = file.readText()
        val channel = text.substringBefore("<item")
        fun tag(name: String) = Regex("<$name>(.*?)</$name>", RegexOption.DOT_MATCHES_ALL)
            .find(channel)?.groupValues?.get(1)?.let(::xmlText)
        return Pair(tag("title").orEmpty(), (tag("itunes:author") ?: tag("author")).orEmpty())
    }

    /** A file of data/[folder] by a plain name (no path), or null when there is none. */
    private fun safeFile(folder: String, name: String): File? {
        if (!Regex("[A-Za-z0-9][A-Za-z0-9._-]*").matches(name)) return null
        return File(File(dataDir, folder), name).takeIf { it.isFile }
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            val value = pair.substringAfter('=', "")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun sendText(exchange: HttpExchange, status: Int, text: String) =
        send(exchange, status, "text/plain; charset=utf-8", text.toByteArray())

    private fun send(exchange: HttpExchange, status: Int, contentType: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        if (exchange.requestMethod == "HEAD") {
            exchange.responseHeaders.set("Content-Length", body.size.toString())
            exchange.sendResponseHeaders(status, -1)
            return
        }
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private companion object {
        const val ART_SIZE = 600

        /** A stable number per feed name, as the directory's collection id. */
        fun collectionId(name: String): Long = CRC32().apply { update(name.toByteArray()) }.value

        /** Element text: CDATA unwrapped and the five XML entities decoded. */
        fun xmlText(raw: String): String =
            raw.trim().removePrefix("<![CDATA[").removeSuffix("]]>")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&").trim()

        fun json(value: String): String = buildString {
            append('"')
            for (c in value) {
                when {
                    c == '"' -> append("\\\"")
                    c == '\\' -> append("\\\\")
                    c < ' ' -> append(String.format("\\u%04x", c.code))
                    else -> append(c)
                }
            }
            append('"')
        }
    }
}

/**
 * Starts the stand-in server and prints its base URL. Arguments: [port] (default: a free one)
 * and [data dir] (default stubs/server/data); the environment variable
 * STUB_AUDIO_BYTES_PER_SECOND slows the audio down.
 */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 0
    val dataDir = File(args.getOrNull(1) ?: "stubs/server/data")
    val rate = System.getenv("STUB_AUDIO_BYTES_PER_SECOND")?.toIntOrNull() ?: 0
    val server = StubServer(dataDir, rate)
    server.start(port)
    println(server.baseUrl)
}
