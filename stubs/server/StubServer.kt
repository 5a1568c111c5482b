// The stand-in server: it stands in for the podcast directory and the podcasts' web hosts, so that
// no run or test reaches outside this machine. It serves stubs/server/data:
//   /search?term=...  podcasts whose feed title or author holds every word of the term (JSON)
//   /feeds/<name>.xml a feed, {BASE} replaced by this server's URL
//   /audio/<file>     audio; "Range: bytes=N-" (or N-M) answers 206
//   /gone/...         410 (a feed taken down); anything else 404
package com.valrono.stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import javax.xml.parsers.DocumentBuilderFactory

/** The stand-in server on [dataDir]; [audioBytesPerSecond] (0: full speed) lets a download be paused. */
class StubServer(
    private val dataDir: File = File("stubs/server/data"),
    private val audioBytesPerSecond: Int = 0
) {
    private var server: HttpServer? = null

    /** "http://127.0.0.1:PORT" of the running server. */
    val baseUrl: String
        get() = "http://127.0.0.1:" + (server ?: error("StubServer is not started")).address.port

    /** Starts serving on 127.0.0.1:[port] (0: a free port) and returns the bound port. */
    fun start(port: Int = 0): Int {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                // Not worth a word: a client that left (a paused download), or stop().
                if (e !is IOException && e !is InterruptedException) System.err.println("stub server: $e")
            } finally {
                exchange.close()
            }
        }
        http.start()
        server = http
        return http.address.port
    }

    /** Stops the server at once. */
    fun stop() {
        server?.run {
            stop(0)
            (executor as ExecutorService).shutdownNow()
        }
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        // Plain file names only, so that no request leaves the data folder.
        val file = File(dataDir, path.drop(1)).takeIf { Regex("/(feeds/\\w[\\w.-]*\\.xml|audio/\\w[\\w.-]*)").matches(path) }
        when {
            path == "/search" -> search(exchange)
            file?.isFile == true && path.startsWith("/feeds/") ->
                send(exchange, 200, "application/rss+xml; charset=utf-8", file.readText().replace("{BASE}", baseUrl))
            file?.isFile == true -> audio(exchange, file)
            path == "/gone" || path.startsWith("/gone/") -> send(exchange, 410)
            else -> send(exchange, 404)
        }
    }

    /** A podcast matches when every word of the term is in its title or author, any case. */
    private fun search(exchange: HttpExchange) {
        val term = exchange.requestURI.rawQuery.orEmpty().split('&').firstOrNull { it.startsWith("term=") }.orEmpty()
        val words = URLDecoder.decode(term.removePrefix("term="), "UTF-8").lowercase().split(Regex("\\s+"))
            .filter { it.isNotEmpty() }
        // unhosted/ holds podcasts the directory still lists whose feeds are gone from their host (404)
        val matches = listOf("feeds", "unhosted").flatMap { File(dataDir, it).listFiles().orEmpty().toList() }
            .filter { it.name.endsWith(".xml") }.sortedBy { it.name }
            .map { it.nameWithoutExtension to feedInfo(it) }
            .filter { (_, info) -> words.isNotEmpty() && words.all { it in "${info.first} ${info.second}".lowercase() } }
        val body = matches.joinToString(",", "{\"resultCount\":${matches.size},\"results\":[", "]}") { (name, info) ->
            val id = CRC32().apply { update(name.toByteArray()) }.value
            "{\"collectionId\":$id,\"collectionName\":${json(info.first)}," +
                "\"artistName\":${json(info.second)},\"feedUrl\":${json("$baseUrl/feeds/$name.xml")}}"
        }
        send(exchange, 200, "application/json; charset=utf-8", body)
    }

    private fun audio(exchange: HttpExchange, file: File) {
        val length = file.length()
        val range = exchange.requestHeaders.getFirst("Range")?.let {
            Regex("bytes=(\\d+)-(\\d*)").matchEntire(it.trim())?.groupValues ?: return send(exchange, 416)
        }
        val start = range?.get(1)?.toLong() ?: 0L
        val end = minOf(range?.get(2)?.toLongOrNull() ?: Long.MAX_VALUE, length - 1)
        if (range != null && start > end) return send(exchange, 416)
        exchange.responseHeaders.set("Content-Type", "audio/wav")
        if (range != null) exchange.responseHeaders.set("Content-Range", "bytes $start-$end/$length")
        exchange.sendResponseHeaders(if (range != null) 206 else 200, end - start + 1)
        RandomAccessFile(file, "r").use { input ->
            input.seek(start)
            val buffer = ByteArray(if (audioBytesPerSecond in 1 until DEFAULT_BUFFER_SIZE) audioBytesPerSecond else DEFAULT_BUFFER_SIZE)
            var left = end - start + 1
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

    private fun send(exchange: HttpExchange, status: Int, type: String = "text/plain", body: String = "HTTP $status") {
        val bytes = body.toByteArray()
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

/** The channel's title and author (itunes:author, else author): the first of each in the feed. */
private fun feedInfo(file: File): Pair<String, String> {
    val feed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
    fun tag(name: String) = feed.getElementsByTagName(name).item(0)?.textContent?.trim()
    return tag("title").orEmpty() to (tag("itunes:author") ?: tag("author")).orEmpty()
}

private fun json(value: String): String = "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"")
    .replace(Regex("[\\x00-\\x1f]")) { "\\u%04x".format(it.value[0].code) } + "\""

/** Starts the server and prints its URL. Arguments: [port] [data dir]; STUB_AUDIO_BYTES_PER_SECOND slows audio. */
fun main(args: Array<String>) {
    val rate = System.getenv("STUB_AUDIO_BYTES_PER_SECOND")?.toIntOrNull() ?: 0
    val server = StubServer(File(args.getOrNull(1) ?: "stubs/server/data"), rate)
    server.start(args.getOrNull(0)?.toInt() ?: 0)
    println(server.baseUrl)
}
