package com.valrono.podcast

/** Playback of an episode that is not downloaded failed because its source can't be reached. */
data class PlaybackError(val episodeId: String, val message: String)
