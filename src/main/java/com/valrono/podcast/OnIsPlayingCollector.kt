package com.valrono.podcast

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each collected isPlaying value to onIsPlayingChanged.
 */
fun onIsPlayingCollector(onIsPlayingChanged: (Boolean) -> Unit): FlowCollector<Boolean> {
    // Each value is passed on as it arrives, with no filtering or de-duplication here.
    return FlowCollector { playing ->
        onIsPlayingChanged(playing)
    }
}
