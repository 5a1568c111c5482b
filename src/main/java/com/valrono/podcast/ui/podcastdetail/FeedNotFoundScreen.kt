/*
 * Shows an error icon, the given message and a "Back" button that calls onBack. All three are
 * centred as one column on the screen.
 */
package com.valrono.podcast.ui.podcastdetail

import androidx.compose.foundation.layout.*
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calralin.mmd.components.buttons.ButtonMMD
import com.calralin.mmd.components.text.TextMMD

/** Shown instead of a podcast whose feed could not be loaded: the [message] and a "Back" button. */
@Composable
fun FeedNotFoundScreen(message: String, onBack: () -> Unit) {
    // spacedBy with CenterVertically puts 16dp between items and centres the whole group
    // vertically.
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        Alignment.CenterHorizontally
    ) {
        // The icon has no content description. The message text beside it carries the meaning.
        Icon(Icons.Filled.ErrorOutline, null, Modifier.size(48.dp), MaterialTheme.colorScheme.error)
        TextMMD(message, fontSize = 16.sp, textAlign = TextAlign.Center)
        ButtonMMD(onBack) { Text("Back") }
    }
}
