/*
 * Declares the Room database over four tables and hands out one instance per process through
 * getDatabase. It uses double-checked locking: the volatile field is read without the lock, and
 * only a miss takes the lock and checks again before building.
 */
package com.valrono.podcast.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.valrono.podcast.data.download.Download
import com.valrono.podcast.data.download.DownloadDao

/**
 * The app's Room database: followed podcasts, their episodes, playback positions and downloads.
 */
@Database(
    entities = [Podcast::class, PodcastRepository.Episode::class, PlaybackPosition::class, Download::class],
    version = 1,
    exportSchema = false
)
abstract class PodcastDatabase : RoomDatabase() {
    abstract fun podcastDao(): PodcastDao
    abstract fun playbackPositionDao(): PlaybackPositionDao
    abstract fun downloadDao(): DownloadDao

    companion object {
        @Volatile
        private var instance: PodcastDatabase? = null

        /** The one database of the process, opened on first use. */
        fun getDatabase(context: Context): PodcastDatabase =
            instance ?: synchronized(this) {
                // The application context is used, so the shared instance keeps no Activity alive.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    PodcastDatabase::class.java,
                    "podcast.db"
                ).build().also { instance = it }
            }
    }
}
