/*
 * Stand-in for an Android device: runs MainActivity under Robolectric in this JVM and carries out
 * the commands of README.md. Not a test: main() runs it through JUnit.
 */
package com.valrono.stubs.device

import android.graphics.*
import android.os.*
import android.view.*
import androidx.activity.findViewTreeOnBackPressedDispatcherOwner
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.*
import androidx.compose.ui.semantics.SemanticsActions as A
import androidx.compose.ui.semantics.SemanticsProperties as P
import androidx.compose.ui.text.AnnotatedString
import androidx.core.graphics.withTranslation
import com.valrono.podcast.MainActivity
import com.valrono.podcast.data.SettingsManager
import com.valrono.stubs.server.StubServer
import java.io.*
import java.net.URL
import java.nio.*
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers

/** The device: MainActivity and the commands. */
@RunWith(RobolectricTestRunner::class)
// A phone-sized screen: screenshots are 822 x 1782 pixels.
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
class DeviceStandIn {
    private val roots = mutableListOf<ViewRootForTest>()
    private var app = Robolectric.buildActivity(MainActivity::class.java)
    private val activity get() = app.get()
    private var server: StubServer? = null
    private var port = 0
    private var away = "" // "": in front

    @Test
    fun run() {
        var url = System.getProperty("device.server")
        if (System.getProperty("device.startServer") == "true") {
            val rate = System.getenv("STUB_AUDIO_BYTES_PER_SECOND")?.toIntOrNull() ?: 0
            server = StubServer(audioBytesPerSecond = rate).also { port = it.start(0); url = it.baseUrl }
        }
        // The user's setting on a device.
        if (url != null) SettingsManager(RuntimeEnvironment.getApplication()).directoryBaseUrl = url
        // A device's player knows its sources' lengths.
        ShadowMediaPlayer.setMediaInfoProvider { wavInfo(ReflectionHelpers.getField(it, "dataSource")) }
        ViewRootForTest.onViewCreatedCallback = { roots.add(it) }
        app.setup()
        settle(300)
        println("device: MainActivity started" + (url?.let { " (server $it)" } ?: ""))
        val input = System.getProperty("device.commands")?.let(::FileInputStream) ?: System.`in`
        for (line in input.bufferedReader().lineSequence().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            if (line == "quit") break
            try {
                println(execute(line.substringBefore(' '), line.substringAfter(' ', "")))
                settle(300)
            } catch (e: Fail) {
                println("device: ${e.message}")
            } catch (e: Throwable) {
                println("device: app crashed: $e")
                e.printStackTrace(System.out)
                break
            }
        }
        server?.stop()
        println("device: end")
    }

    private fun execute(verb: String, arg: String): String = when (verb) {
        "tap" -> {
            // What something drawn above covers gets no touch, as on a device.
            val found = onScreen().filter { (root, node) -> node.clickable() != null && node.labels().any { arg in it } && !covered(root, node) }
            val (root, node) = found.firstOrNull { arg in it.second.labels() } ?: found.firstOrNull()
                ?: throw Fail("nothing to tap: \"$arg\"")
            val c = node.boundsInRoot.center
            touch(root, 50, listOf(c, c))
            "tapped \"${node.labels().firstOrNull { arg in it }}\""
        }
        "tapat" -> {
            val (x, y) = arg.split(' ').mapNotNull { it.toFloatOrNull() }.takeIf { it.size == 2 } ?: throw Fail("tapat needs X Y")
            // The top window at that pixel of the screenshots gets the touch, in its own pixels.
            val root = liveRoots().lastOrNull { onScreenAt(it.view).contains(x.toInt(), y.toInt()) } ?: throw Fail("nothing at $x,$y")
            val at = onScreenAt(root.view).let { Offset(x - it.left, y - it.top) }
            touch(root, 50, listOf(at, at))
            "tapped at $x,$y"
        }
        "swipe" -> {
            if (arg != "up" && arg != "down") throw Fail("swipe needs up or down")
            // A finger drawn over 40% of the top window's height, 16 ms a step.
            val root = liveRoots().last()
            val path = (0..10).map { Offset(root.view.width / 2f, root.view.height * (0.7f - 0.04f * it)) }
            touch(root, 16, if (arg == "up") path else path.reversed())
            "swiped $arg"
        }
        "type" -> {
            val field = onScreen().map { it.second }.filter { A.SetText in it.config }
                .maxByOrNull { it.config.getOrNull(P.Focused) == true } ?: throw Fail("no text field on screen")
            field.config.getOrNull(A.RequestFocus)?.action?.invoke()
            field.config[A.SetText].action?.invoke(AnnotatedString((field.config.getOrNull(P.EditableText)?.text ?: "") + arg))
            "typed \"$arg\""
        }
        "enter" -> {
            val field = onScreen().map { it.second }.firstOrNull { it.config.getOrNull(P.Focused) == true && A.OnImeAction in it.config }
                ?: throw Fail("no focused text field")
            field.config[A.OnImeAction].action?.invoke()
            "pressed the keyboard's action key"
        }
        "back" -> {
            // A dialog or bottom sheet first.
            (liveRoots().last().view.findViewTreeOnBackPressedDispatcherOwner() ?: activity).onBackPressedDispatcher.onBackPressed()
            if (activity.isFinishing) "back: the app closed" else "back"
        }
        "home" -> {
            if (away != "") throw Fail("the app is not in front")
            app.userLeaving()
            val pip = activity.isInPictureInPictureMode
            if (pip) activity.onPictureInPictureModeChanged(true, activity.resources.configuration)
            app.pause()
            if (!pip) app.stop()
            away = if (pip) "picture-in-picture" else "the background"
            "home: the app is in $away"
        }
        "resume" -> {
            if (away == "") throw Fail("the app is already in front")
            if (away.startsWith("p")) {
                ReflectionHelpers.setField(shadowOf(activity), "isInPictureInPictureMode", false)
                activity.onPictureInPictureModeChanged(false, activity.resources.configuration)
            } else app.restart()
            app.resume()
            away = ""
            "resumed"
        }
        "restart" -> {
            // The app is closed and opened again; what it saved (database, settings) stays.
            app.pause().stop().destroy()
            app = Robolectric.buildActivity(MainActivity::class.java).setup()
            away = ""
            "restarted"
        }
        "wait" -> settle(arg.toLongOrNull() ?: throw Fail("wait needs milliseconds")).let { "waited $arg ms" }
        "list" -> onScreen(liveRoots()).flatMap { it.second.labels() }.joinToString("\n")
        "shot" -> shot(arg.ifEmpty { "shot" })
        "server" -> {
            val stub = server ?: throw Fail("no server here (device.startServer)")
            if (arg == "stop") stub.stop().let { "server stopped" } else { port = stub.start(port); "server started at ${stub.baseUrl}" }
        }
        else -> throw Fail("unknown command: $verb")
    }

    /** Lets [ms] of device time pass, in steps with real time between for background threads, laying out each frame. */
    private fun settle(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        for (t in 0 until ms step 16) {
            Thread.sleep(10)
            looper.idleFor(Duration.ofMillis(minOf(16, ms - t)))
            liveRoots()
        }
        looper.idle()
    }

    /** The roots on screen, bottom to top; Robolectric gives dialog windows no layout pass. */
    private fun liveRoots() = roots.filter { it.view.isAttachedToWindow && it.view.isShown }.onEach { it.measureAndLayoutForTest() }

    /** A finger on [root]'s view, in its pixels: down at the first point, up at the last, [stepMs] apart. */
    private fun touch(root: ViewRootForTest, stepMs: Long, points: List<Offset>) {
        val time = SystemClock.uptimeMillis()
        points.forEachIndexed { i, p ->
            if (i > 0) settle(stepMs)
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == points.lastIndex) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            val e = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, p.x, p.y, 0)
            root.view.dispatchTouchEvent(e.apply { source = InputDevice.SOURCE_TOUCHSCREEN })
        }
    }

    /** Whether a node drawn after [node] (later in the z-sorted tree) and outside its clickable lies over its centre. */
    private fun covered(root: ViewRootForTest, node: SemanticsNode): Boolean {
        val drawn = root.semanticsOwner.unmergedRootSemanticsNode.all()
        val target = node.clickable()!!
        val c = node.boundsInRoot.center
        return drawn.drop(drawn.indexOfFirst { it.id == target.id } + 1)
            .any { above -> generateSequence(above) { it.parent }.none { it.id == target.id } && above.layoutInfo.isPlaced && above.boundsInRoot.contains(c) }
    }

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    /** Root and node of all on screen, by default the top window first. */
    private fun onScreen(windows: List<ViewRootForTest> = liveRoots().reversed()) = windows.flatMap { r ->
        r.semanticsOwner.unmergedRootSemanticsNode.all().filter { it.layoutInfo.isPlaced && !it.boundsInRoot.isEmpty }.map { r to it }
    }

    private fun SemanticsNode.labels() = config.getOrNull(P.Text).orEmpty().map { it.text } +
        listOfNotNull(config.getOrNull(P.EditableText)?.text?.ifEmpty { null }) + config.getOrNull(P.ContentDescription).orEmpty()

    private fun SemanticsNode.clickable(): SemanticsNode? = if (A.OnClick in config) this else parent?.clickable()

    /** Where [view] is on the screen: Robolectric puts windows at 0,0, so its window is placed by gravity. */
    private fun onScreenAt(view: View): Rect {
        val w = view.rootView
        val screen = activity.window.decorView
        val place = Rect(0, 0, w.width, w.height)
        (w.layoutParams as? WindowManager.LayoutParams)?.let { p ->
            Gravity.apply(p.gravity, w.width, w.height, Rect(0, 0, screen.width, screen.height), p.x, p.y, place)
        }
        val xy = IntArray(2).also { view.getLocationInWindow(it) }
        return Rect(place.left + xy[0], place.top + xy[1], place.left + xy[0] + view.width, place.top + xy[1] + view.height)
    }

    /** Every window, bottom to top, where it is on screen. */
    private fun shot(name: String): String {
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (w in (listOf(screen) + liveRoots().map { it.view.rootView }).distinct()) {
            val p = w.layoutParams as? WindowManager.LayoutParams
            if (p != null && p.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawARGB((p.dimAmount * 255).toInt(), 0, 0, 0)
            val place = onScreenAt(w)
            canvas.withTranslation(place.left.toFloat(), place.top.toFloat()) { w.draw(this) }
        }
        val file = File(System.getProperty("device.shots") ?: "target/shots", "$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return "shot ${file.path} (${bitmap.width}x${bitmap.height})"
    }
}

/** A command the device can't carry out; the run goes on. */
private class Fail(message: String) : Exception(message)

/** Duration from a WAV's 44-byte header; unreadable (no network) gives null, as on a device. */
private fun wavInfo(location: String): ShadowMediaPlayer.MediaInfo? = try {
    val input = if (location.startsWith("http")) URL(location).openStream() else File(location.removePrefix("file://")).inputStream()
    val h = ByteBuffer.wrap(input.use { it.readNBytes(44) }).order(ByteOrder.LITTLE_ENDIAN)
    ShadowMediaPlayer.MediaInfo((h.getInt(40) * 1000L / h.getInt(28)).toInt(), 200)
} catch (e: Exception) {
    println("device: can't read $location ($e)")
    null
}

/** Runs [DeviceStandIn] through JUnit and ends the JVM (the app's threads would keep it up). */
fun main() {
    val result = JUnitCore().run(DeviceStandIn::class.java)
    result.failures.forEach { println("device: failed: ${it.trace}") }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
