package com.valrono.podcast.data

/** Where downloaded episodes are written: the app's internal storage or external storage. */
enum class DownloadLocation {
    INTERNAL,
    EXTERNAL
}
