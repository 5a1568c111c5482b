package com.valrono.podcast

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Subscriptions
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A tab of the bottom navigation bar: its navigation [route], its [icon], the [title] used as the
 * icon's description and the [label] drawn under it.
 *
 * The objects hold only constructor values and the class has no companion, so touching one object
 * never initialises another first; the top-level navItems list therefore never sees a null.
 */
sealed class Screen(
    val route: String,
    val icon: ImageVector,
    val title: String,
    val label: String
) {
    /** The newest episodes of every followed podcast; the start destination. */
    object Latest : Screen("latest", Icons.Filled.Home, "Latest", "Latest")

    /** The followed podcasts. */
    object Subscriptions : Screen("subscriptions", Icons.Filled.Subscriptions, "Subscriptions", "Subscriptions")

    /** The podcast directory search. */
    object Search : Screen("search", Icons.Filled.Search, "Search", "Search")

    /** The downloaded episodes. */
    object Downloads : Screen("downloads", Icons.Filled.Download, "Downloads", "Downloads")

    /** The app's settings. */
    object Settings : Screen("settings", Icons.Filled.Settings, "Settings", "Settings")
}
