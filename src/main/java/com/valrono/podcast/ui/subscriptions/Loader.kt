package com.valrono.podcast.ui.subscriptions

import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calralin.mmd.components.progress_indicator.CircularProgressIndicatorMMD

/** A small spinner in the surrounding content colour, sized to sit inside a button. */
@Composable
fun Loader() {
    CircularProgressIndicatorMMD(
        modifier = Modifier.size(20.dp),
        color = LocalContentColor.current,
        strokeWidth = 2.dp
    )
}
