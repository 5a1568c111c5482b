package com.valrono.podcast

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A tab of the bottom bar: its [route], [icon], and [title] (also its [label]). The objects hold
 * only constructor values and there is no companion, so touching one never initialises another
 * first and the top-level navItems list never sees a null.
 */
sealed class Screen(val route: String, val icon: ImageVector, val title: String) {
    val label get() = title

    /** The newest episodes of every followed podcast; the start destination. */
    object Latest : Screen("latest", Icons.Filled.Home, "Latest")

    /** The followed podcasts. */
    object Subscriptions : Screen("subscriptions", Icons.Filled.Subscriptions, "Subscriptions")

    /** The podcast directory search. */
    object Search : Screen("search", Icons.Filled.Search, "Search")

    /** The downloaded episodes. */
    object Downloads : Screen("downloads", Icons.Filled.Download, "Downloads")

    /** The app's settings. */
    object Settings : Screen("settings", Icons.Filled.Settings, "Settings")
}
