package com.valrono.podcast

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment

/**
 * Pull tab ("More actions") that shows or hides the top bar's [actions]; they start shown only on
 * a podcast detail page, where they hold its follow button.
 */
@Composable
fun PullDownContextMenu(isOnPodcastDetail: Boolean = false, actions: @Composable RowScope.() -> Unit = {}) {
    // Keyed on the page kind, so moving between a detail page and another page resets the tab.
    var expanded by remember(isOnPodcastDetail) { mutableStateOf(isOnPodcastDetail) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (expanded) actions()
        IconButton({ expanded = !expanded }) {
            Icon(if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown, "More actions")
        }
    }
}
