/*
 * Stand-in for an Android device that runs the app under Robolectric.
 *
 * It is not a test of the app: it opens MainActivity in a Robolectric sandbox, in this JVM, and
 * drives it with text commands, one per line, read from a file or from standard input, printing
 * what comes back to standard output. Its class name has no "Test" in it, so surefire leaves it
 * alone; main() runs it through JUnit.
 *
 * Start (from the repository root):
 *   mvn -B -q test-compile exec:java -Dexec.mainClass=com.valrono.stubs.device.DeviceStandInKt \
 *       -Dexec.classpathScope=test -Ddevice.startServer=true
 *
 * System properties:
 *   device.commands     file of commands; standard input when absent
 *   device.server       base URL of the stand-in server (http://127.0.0.1:PORT), written into the
 *                       app's settings as the directory address before the app starts
 *   device.startServer  true: start com.valrono.stubs.server.StubServer here on a free local port
 *                       and use its address as device.server
 *   device.shots        folder for screenshots, target/shots when absent
 * Environment: STUB_AUDIO_BYTES_PER_SECOND slows the in-process server's audio down.
 *
 * Commands:
 *   tap TEXT      tap the element whose text or content description is TEXT (else contains TEXT)
 *   type TEXT     type TEXT into the focused text field (else the first text field)
 *   back          press the back button
 *   home          leave the app (user-leave hint, then pause and stop, or picture-in-picture)
 *   resume        come back to the app
 *   wait MS       let MS milliseconds of device time pass
 *   list          print every text and content description on screen, one per line
 *   shot NAME     save a screenshot as NAME.png in the shots folder
 *   server stop   stop the in-process stand-in server (a device without network)
 *   server start  start it again on the same port
 *   quit          end the run
 */
package com.valrono.stubs.device

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.findViewTreeOnBackPressedDispatcherOwner
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.valrono.podcast.MainActivity
import com.valrono.podcast.data.SettingsManager
import com.valrono.stubs.server.StubServer
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers

/** Device time that each command is followed by, so that the UI settles. */
private const val SETTLE_MS = 300L

/**
 * Runs MainActivity under Robolectric and executes the device commands (see the top of this
 * file). Started by [main]; the single [run] method is the whole session.
 */
@RunWith(RobolectricTestRunner::class)
// A phone-sized screen (411 x 891 dp) at xhdpi, so screenshots are 822 x 1782 pixels.
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
class DeviceStandIn {
    /** Every Compose root the app has made: the activity's and those of dialogs and popups. */
    private val roots = CopyOnWriteArrayList<ViewRootForTest>()
    private lateinit var controller: ActivityController<MainActivity>
    private val activity: Activity get() = controller.get()
    private var server: StubServer? = null
    private var serverPort = 0

    /** Where the app is: in front, in picture-in-picture (paused), or in the background. */
    private enum class AppState { FRONT, PIP, BACKGROUND }
    private var state = AppState.FRONT

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        var serverUrl = System.getProperty("device.server")
        if (System.getProperty("device.startServer") == "true") {
            // STUB_AUDIO_BYTES_PER_SECOND slows the audio down, as for the server's own main().
            val rate = System.getenv("STUB_AUDIO_BYTES_PER_SECOND")?.toIntOrNull() ?: 0
            val stub = StubServer(audioBytesPerSecond = rate)
            serverPort = stub.start(0)
            server = stub
            serverUrl = stub.baseUrl
        }
        // The directory address is a setting of the app; a device would have it from the user.
        if (serverUrl != null) SettingsManager(app).directoryBaseUrl = serverUrl
        // A device's media player knows the length of what it plays: read it from the source.
        ShadowMediaPlayer.setMediaInfoProvider { source -> MediaSources.info(source) }
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            println("device: app crashed on thread ${thread.name}: $e")
            e.printStackTrace(System.out)
        }

        ViewRootForTest.onViewCreatedCallback = { roots.add(it) }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle(SETTLE_MS)
        println("device: MainActivity started" + (serverUrl?.let { " (server $it)" } ?: ""))

        val input = System.getProperty("device.commands")?.let { File(it).bufferedReader() }
            ?: BufferedReader(InputStreamReader(System.`in`))
        input.use { reader ->
            while (true) {
                val line = reader.readLine() ?: break
                val command = line.trim()
                if (command.isEmpty() || command.startsWith("#")) continue
                println("> $command")
                if (command == "quit") break
                try {
                    execute(command)
                    settle(SETTLE_MS)
                } catch (e: DeviceCommandException) {
                    println("device: ${e.message}")
                } catch (e: Throwable) {
                    // An exception out of the main looper is the app crashing, as on a device.
                    println("device: app crashed: $e")
                    e.printStackTrace(System.out)
                    break
                }
                System.out.flush()
            }
        }
        server?.stop()
        println("device: end")
        System.out.flush()
    }

    private fun execute(command: String) {
        val verb = command.substringBefore(' ')
        val arg = command.substringAfter(' ', "")
        when (verb) {
            "tap" -> tap(arg)
            "type" -> type(arg)
            "back" -> back()
            "home" -> home()
            "resume" -> resume()
            "wait" -> {
                val ms = arg.toLongOrNull() ?: throw DeviceCommandException("wait needs milliseconds")
                settle(ms)
                println("waited $ms ms")
            }
            "list" -> list()
            "shot" -> shot(arg.ifEmpty { "shot" })
            "server" -> server(arg)
            else -> throw DeviceCommandException("unknown command: $verb")
        }
    }

    // ---- time ----

    /**
     * Lets [ms] of device time pass on the main looper in small steps, giving background
     * threads (network, database) real time to run between the steps.
     */
    private fun settle(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        var left = ms
        while (left > 0) {
            val step = minOf(left, 16L)
            Thread.sleep(10)
            looper.idleFor(Duration.ofMillis(step))
            left -= step
        }
        looper.idle()
    }

    // ---- the screen ----

    /** The roots still on screen, bottom (the activity) to top (the latest dialog or popup). */
    private fun liveRoots(): List<ViewRootForTest> =
        roots.filter { it.view.isAttachedToWindow && it.view.isShown }.onEach {
            // Robolectric gives dialog windows no layout pass of their own.
            it.measureAndLayoutForTest()
        }

    private fun SemanticsNode.allNodes(): List<SemanticsNode> =
        listOf(this) + children.flatMap { it.allNodes() }

    private fun SemanticsNode.isOnScreen(): Boolean =
        layoutInfo.isPlaced && boundsInRoot.width > 0f && boundsInRoot.height > 0f

    /** The texts and content descriptions of a node, as a person reads them. */
    private fun SemanticsNode.labels(): List<String> =
        (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text?.ifEmpty { null }) +
            (config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

    private fun visibleNodes(root: ViewRootForTest): List<SemanticsNode> =
        root.semanticsOwner.unmergedRootSemanticsNode.allNodes().filter { it.isOnScreen() }

    private fun list() {
        for (root in liveRoots()) {
            for (node in visibleNodes(root)) node.labels().forEach { println(it) }
        }
    }

    // ---- input ----

    private fun SemanticsNode.clickable(): SemanticsNode? {
        var node: SemanticsNode? = this
        while (node != null) {
            if (SemanticsActions.OnClick in node.config) return node
            node = node.parent
        }
        return null
    }

    private fun tap(text: String) {
        if (text.isEmpty()) throw DeviceCommandException("tap needs a text")
        // The topmost window first: a dialog covers what is under it.
        val candidates = liveRoots().reversed().flatMap { root -> visibleNodes(root).map { root to it } }
        val match = candidates.firstOrNull { (_, n) -> text in n.labels() && n.clickable() != null }
            ?: candidates.firstOrNull { (_, n) -> n.labels().any { text in it } && n.clickable() != null }
            ?: throw DeviceCommandException("nothing to tap: \"$text\"")
        val (root, node) = match
        val target = node.clickable()!!
        val bounds = node.boundsInRoot.intersect(target.boundsInRoot).takeIf { !it.isEmpty } ?: target.boundsInRoot
        if (!touch(root.view, bounds)) {
            // The touch found no taker: fall back to the node's click action.
            target.config[SemanticsActions.OnClick].action?.invoke()
        }
        println("tapped \"${node.labels().firstOrNull { text in it } ?: text}\"")
    }

    /** A finger down and up at the centre of [bounds] (in [view]'s coordinates). */
    private fun touch(view: View, bounds: Rect): Boolean {
        val x = bounds.center.x
        val y = bounds.center.y
        val downTime = SystemClock.uptimeMillis()
        val down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0)
        down.source = InputDevice.SOURCE_TOUCHSCREEN
        val taken = view.dispatchTouchEvent(down)
        down.recycle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val up = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0)
        up.source = InputDevice.SOURCE_TOUCHSCREEN
        view.dispatchTouchEvent(up)
        up.recycle()
        return taken
    }

    private fun type(text: String) {
        val fields = liveRoots().reversed().flatMap { visibleNodes(it) }
            .filter { SemanticsActions.SetText in it.config }
        val field = fields.firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true }
            ?: fields.firstOrNull()
            ?: throw DeviceCommandException("no text field on screen")
        if (field.config.getOrNull(SemanticsProperties.Focused) != true) {
            field.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
        }
        // Typing adds to what the field holds.
        val before = field.config.getOrNull(SemanticsProperties.EditableText)?.text ?: ""
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(before + text))
        println("typed \"$text\"")
    }

    private fun back() {
        // The back button goes to the top window: a dialog or bottom sheet when one is open.
        val top = liveRoots().lastOrNull()
        val owner = top?.view?.findViewTreeOnBackPressedDispatcherOwner()
        val dispatcher = owner?.onBackPressedDispatcher
            ?: (activity as ComponentActivity).onBackPressedDispatcher
        dispatcher.onBackPressed()
        println(if (activity.isFinishing) "back: the app closed" else "back")
    }

    // ---- lifecycle ----

    private fun home() {
        if (state != AppState.FRONT) throw DeviceCommandException("the app is not in front")
        controller.userLeaving()
        if (activity.isInPictureInPictureMode) {
            // The app asked for picture-in-picture on leaving: it stays visible, paused.
            activity.onPictureInPictureModeChanged(true, activity.resources.configuration)
            controller.pause()
            state = AppState.PIP
            println("home: the app is in picture-in-picture")
        } else {
            controller.pause().stop()
            state = AppState.BACKGROUND
            println("home: the app is in the background")
        }
    }

    private fun resume() {
        when (state) {
            AppState.FRONT -> throw DeviceCommandException("the app is already in front")
            AppState.PIP -> {
                ReflectionHelpers.setField(shadowOf(activity), "isInPictureInPictureMode", false)
                activity.onPictureInPictureModeChanged(false, activity.resources.configuration)
                controller.resume()
            }
            // restart() runs onRestart and onStart (API 28+), then onResume.
            AppState.BACKGROUND -> controller.restart().resume()
        }
        state = AppState.FRONT
        println("resumed")
    }

    // ---- screenshots ----

    private fun shot(name: String) {
        val dir = File(System.getProperty("device.shots") ?: "target/shots")
        dir.mkdirs()
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        // Each window's top view once, bottom to top, where the window is on the screen.
        val windows = (listOf(screen) + liveRoots().map { it.view.rootView }).distinct()
        for (window in windows) {
            val params = window.layoutParams as? WindowManager.LayoutParams
            if (window !== screen && params != null &&
                params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0
            ) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            // Robolectric puts every window at 0,0: place dialogs and popups by their gravity.
            val place = android.graphics.Rect()
            if (window === screen || params == null) {
                place.set(0, 0, window.width, window.height)
            } else {
                Gravity.apply(
                    params.gravity, window.width, window.height,
                    android.graphics.Rect(0, 0, screen.width, screen.height), params.x, params.y, place,
                )
            }
            canvas.save()
            canvas.translate(place.left.toFloat(), place.top.toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        val file = File(dir, "$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("shot ${file.path} (${bitmap.width}x${bitmap.height})")
    }

    // ---- the stand-in server ----

    private fun server(arg: String) {
        val stub = server ?: throw DeviceCommandException("no stand-in server runs in this JVM (device.startServer)")
        when (arg) {
            "stop" -> { stub.stop(); println("server stopped") }
            "start" -> { serverPort = stub.start(serverPort); println("server started at ${stub.baseUrl}") }
            else -> throw DeviceCommandException("server start|stop")
        }
    }
}

/** A command the device could not carry out; the run goes on. */
private class DeviceCommandException(message: String) : Exception(message)

/**
 * The media player's knowledge of its sources, as a device has it: the duration read from the
 * source itself (a WAV header, over HTTP or from a file). A source that cannot be read gives
 * null, and setDataSource fails as on a device without network.
 */
private object MediaSources {
    fun info(source: DataSource): ShadowMediaPlayer.MediaInfo? {
        val location = ReflectionHelpers.getField<String>(source, "dataSource")
        val duration = try {
            open(location)?.use { wavDurationMs(it) }
        } catch (e: Exception) {
            println("device: media source unreadable: $location ($e)")
            null
        } ?: return null
        return ShadowMediaPlayer.MediaInfo(duration.toInt(), 200)
    }

    private fun open(location: String): InputStream? = when {
        location.startsWith("http://") || location.startsWith("https://") -> {
            val connection = URL(location).openConnection() as HttpURLConnection
            connection.connectTimeout = 3000
            connection.readTimeout = 3000
            if (connection.responseCode !in 200..299) {
                println("device: media source answered ${connection.responseCode}: $location")
                null
            } else {
                connection.inputStream
            }
        }
        location.startsWith("file://") -> File(location.removePrefix("file://")).inputStream()
        location.startsWith("/") -> File(location).inputStream()
        else -> null
    }

    /** Duration of a RIFF/WAVE stream: the data chunk's size over the byte rate. */
    private fun wavDurationMs(input: InputStream): Long? {
        val header = ByteArray(12)
        if (input.readNBytes(header, 0, 12) < 12 ||
            String(header, 0, 4, Charsets.US_ASCII) != "RIFF" ||
            String(header, 8, 4, Charsets.US_ASCII) != "WAVE"
        ) {
            println("device: media source is not a WAV file")
            return null
        }
        var byteRate = 0L
        val chunk = ByteArray(8)
        while (input.readNBytes(chunk, 0, 8) == 8) {
            val id = String(chunk, 0, 4, Charsets.US_ASCII)
            val size = le32(chunk, 4)
            when (id) {
                "fmt " -> {
                    val fmt = input.readNBytes(size.toInt())
                    byteRate = le32(fmt, 8)
                    if (size % 2 == 1L) input.skip(1)
                }
                "data" -> return if (byteRate > 0) size * 1000 / byteRate else null
                else -> input.skipNBytes(size + size % 2)
            }
        }
        return null
    }

    private fun le32(bytes: ByteArray, at: Int): Long =
        (bytes[at].toLong() and 0xff) or ((bytes[at + 1].toLong() and 0xff) shl 8) or
            ((bytes[at + 2].toLong() and 0xff) shl 16) or ((bytes[at + 3].toLong() and 0xff) shl 24)
}

/** Runs [DeviceStandIn] through JUnit and ends the JVM (the app's threads would keep it up). */
fun main(args: Array<String>) {
    val result = JUnitCore().run(DeviceStandIn::class.java)
    for (failure in result.failures) {
        println("device: failed: ${failure.message}")
        println(failure.trace)
    }
    System.out.flush()
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
