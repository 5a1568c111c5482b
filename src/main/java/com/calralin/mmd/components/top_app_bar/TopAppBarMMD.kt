package com.calralin.mmd.components.top_app_bar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Calralin MMD Design System top app bar: a Material 3 [TopAppBar] of
 * [TopAppBarDefaultsMMD.TopAppBarExpandedHeight] in [TopAppBarDefaultsMMD]'s colours.
 *
 * It draws no divider of its own: screens put a divider under it where they want one.
 *
 * @param title the title, usually a text.
 * @param modifier modifier applied to the bar.
 * @param navigationIcon shown at the start, e.g. a back button.
 * @param actions shown at the end, in a row.
 * @param windowInsets insets the bar pads its content by, the status bar's by default.
 * @param colors the bar's colours.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopAppBarMMD(
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    windowInsets: WindowInsets = TopAppBarDefaultsMMD.windowInsets,
    colors: TopAppBarColors = TopAppBarDefaultsMMD.topAppBarColors(),
) {
    TopAppBar(
        title = title,
        modifier = modifier,
        navigationIcon = navigationIcon,
        actions = actions,
        expandedHeight = TopAppBarDefaultsMMD.TopAppBarExpandedHeight,
        windowInsets = windowInsets,
        colors = colors,
    )
}
