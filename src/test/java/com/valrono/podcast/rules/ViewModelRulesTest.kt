/*
 * Exercises PodcastViewModel rules under Robolectric, against a StubServer on a free local port
 * and an in-memory Room database that JUnit builds fresh for each test. The main looper is paused,
 * so helpers drive it by hand: until polls it with real sleeps between runs, and idle moves its
 * clock forward. subscribe and latest wrap feed subscription and wait for results. The download
 * tests compare the database row and the file on disk with the bytes the server sends.
 */
package com.valrono.podcast.rules

import android.os.Looper
import androidx.room.Room
import com.valrono.podcast.FeedEvent
import com.valrono.podcast.data.DownloadLocation.EXTERNAL
import com.valrono.podcast.data.DownloadLocation.INTERNAL
import com.valrono.podcast.data.PodcastDatabase
import com.valrono.podcast.data.PodcastRepository.Episode
import com.valrono.podcast.data.SettingsManager
import com.valrono.podcast.data.download.DownloadStatus.COMPLETED
import com.valrono.podcast.data.download.DownloadStatus.PAUSED
import com.valrono.podcast.ui.DownloadLocationSelection
import com.valrono.podcast.ui.PodcastViewModel
import com.valrono.stubs.server.StubServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewModelRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * At 64 000 bytes a second the audio arrives slowly enough to pause or cancel mid-download;
     * start(0) binds a free port, which baseUrl then reports.
     */
    private val server = StubServer(audioBytesPerSecond = 64_000).apply { start(0) }
    private val db = Room.inMemoryDatabaseBuilder(app, PodcastDatabase::class.java).build()
    private val vm = PodcastViewModel(app, db.podcastDao(), db.playbackPositionDao(), db.downloadDao(), SettingsManager(app))
    /**
     * The same file the server serves, read directly as the expected bytes.
     */
    private val audio = File("stubs/server/data/audio/garden-04.wav").readBytes()
    private val episode = Episode("e1", "p", "Compost", audioUrl = "${server.baseUrl}/audio/garden-04.wav")

    @After
    fun stop() = server.stop()

    /**
     * Each try runs the queued main-looper work before checking, then sleeps in real time so
     * server and background threads move on; 1000 tries of 10 ms gives about ten seconds before
     * failing.
     */
    private fun until(condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /**
     * Moves the paused main looper's clock forward and runs every task due in that span, so timers
     * and playback can finish without real waiting.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun feed(name: String) = "${server.baseUrl}/feeds/$name.xml"

    private fun subscribe(url: String): FeedEvent {
        var event: FeedEvent? = null
        vm.subscribeToRSSUrl(url) { event = it }
        until { event != null }
        return event!!
    }

    private fun latest(): List<Episode> {
        // Every media source reports 120 000 ms, so each episode lasts two minutes of looper time.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(120_000, 0) }
        subscribe(feed("kitchen-science"))
        until { vm.latestEpisodes.value.size == 3 }
        return vm.latestEpisodes.value
    }

    private fun row() = runBlocking { db.downloadDao().get("e1") }

    /**
     * Gives 0 until both a row and some bytes on disk exist.
     */
    private fun partial() = row()?.let { File(it.filePath).length() } ?: 0

    @Test // followed podcasts are in title order; the same feed URL (even padded) again is AlreadySubscribed
    fun subscriptionOrderAndAlreadySubscribed() {
        listOf("morning-garden-talk", "kitchen-science", "deep-space-notes").forEach { assertTrue(subscribe(feed(it)) is FeedEvent.Success) }
        val titles = listOf("Deep Space Notes", "Kitchen Science", "Morning Garden Talk")
        until { vm.podcasts.value.map { it.title } == titles }
        assertEquals(titles, vm.subscriptions.value.map { it.title })
        // Spaces around the URL must not make it a new subscription.
        assertEquals(FeedEvent.AlreadySubscribed("Kitchen Science"), subscribe(" ${feed("kitchen-science")} "))
        // The database still holds three podcasts, so no duplicate row was written.
        assertEquals(3, runBlocking { db.podcastDao().getAllPodcasts().first() }.size)
    }

    @Test // the sleep timer counts down each second; at zero playback pauses and the timer turns off
    fun sleepTimer() {
        vm.playEpisodeFromLatest(latest()[0])
        until { vm.isPlaying.value }
        vm.setSleepTimerMinutes(1)
        vm.startSleepTimer()
        // One minute is 60 s, so after 10 s, 50 remain.
        idle(10)
        assertEquals(50, vm.sleepTimerRemainingSeconds.value)
        assertTrue(vm.isSleepTimerActive.value && vm.isPlaying.value)
        idle(50)
        assertEquals(0, vm.sleepTimerRemainingSeconds.value)
        assertFalse(vm.isSleepTimerActive.value || vm.isPlaying.value)
    }

    @Test // cycling takes the next of PLAYBACK_SPEEDS, wrapping after the fastest, and keeps it
    fun speedCycling() {
        vm.cyclePlaybackSpeed()
        // From the starting speed, one cycle gives 1.25.
        assertEquals(1.25f, vm.playbackSpeed.value)
        vm.setPlaybackSpeed(2.0f)
        vm.cyclePlaybackSpeed()
        // 2.0 is the fastest speed, so the next one wraps to 0.5.
        assertEquals(0.5f, vm.playbackSpeed.value)
        // A new SettingsManager reads the stored value, so the speed was saved.
        assertEquals(0.5f, SettingsManager(app).playbackSpeed)
    }

    @Test // at an episode's end autoplay starts the following one of the same list; after the last, none
    fun autoplayNext() {
        val list = latest()
        vm.playEpisodeFromLatest(list[1])
        until { vm.isPlaying.value }
        // 121 s runs just past the 120 s duration, so completion fires.
        idle(121)
        until { vm.isPlaying.value }
        assertEquals(list[2], vm.currentEpisode.value)
        idle(121)
        // list[2] is the last episode, so nothing follows it.
        assertEquals(list[2], vm.currentEpisode.value)
        assertFalse(vm.isPlaying.value || vm.isBuffering.value)
    }

    @Test // pausing keeps the partial file; resuming appends to it by a Range request up to the full bytes
    fun downloadPauseResume() {
        vm.downloadEpisode(episode)
        until { partial() > 0 }
        vm.pauseDownload("e1")
        until { row()?.status == PAUSED }
        val file = File(row()!!.filePath)
        val size = file.length()
        // While the server still sends bytes, a download that had not stopped would keep growing
        // the file during this real-time wait.
        Thread.sleep(300)
        assertTrue(size in 1 until audio.size && file.length() == size && row()!!.downloadedBytes == size)
        file.writeBytes(file.readBytes().also { it[0] = 'X'.code.toByte() }) // a restart would overwrite this byte
        vm.resumeDownload("e1")
        until { row()?.status == COMPLETED }
        val bytes = file.readBytes()
        assertEquals('X'.code.toByte(), bytes[0])
        // Every byte after the first matches the server's file, so the resumed data landed at the
        // right offset.
        assertArrayEquals(audio.copyOfRange(1, audio.size), bytes.copyOfRange(1, bytes.size))
        assertEquals(audio.size.toLong(), row()!!.totalBytes)
    }

    @Test // cancelling a running download removes its file and its row for good
    fun downloadCancel() {
        vm.downloadEpisode(episode)
        until { partial() > 0 }
        val file = File(row()!!.filePath)
        vm.cancelDownload("e1")
        until { row() == null }
        // Gives a late write time to bring back the file or the row.
        Thread.sleep(300)
        assertNull(row())
        assertFalse(file.exists())
    }

    @Test // EXTERNAL is refused while external storage is unavailable; other choices go through
    fun downloadLocationRefusal() {
        val chosen = mutableListOf<Any>()
        listOf(EXTERNAL to false, EXTERNAL to true, INTERNAL to false).forEach { (location, available) ->
            DownloadLocationSelection(location, available) { chosen += it }()
        }
        // Only the unavailable EXTERNAL choice is dropped.
        assertEquals(listOf(EXTERNAL, INTERNAL), chosen)
    }
}
