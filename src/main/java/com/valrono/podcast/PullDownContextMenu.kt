package com.valrono.podcast

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment

/**
 * Pull tab at the end of the top bar that shows or hides the bar's context [actions].
 *
 * The actions start shown on a podcast detail page ([isOnPodcastDetail]), where they hold the
 * page's only follow button, and hidden everywhere else. Tapping the tab ("More actions") flips
 * them.
 */
@Composable
fun PullDownContextMenu(
    isOnPodcastDetail: Boolean = false,
    actions: @Composable RowScope.() -> Unit = {}
) {
    // Keyed on the page kind, so moving between a detail page and another page resets the tab.
    var expanded by remember(isOnPodcastDetail) { mutableStateOf(isOnPodcastDetail) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (expanded) {
            actions()
        }
        IconButton(onClick = { expanded = !expanded }) {
            Icon(
                if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                contentDescription = "More actions"
            )
        }
    }
}
