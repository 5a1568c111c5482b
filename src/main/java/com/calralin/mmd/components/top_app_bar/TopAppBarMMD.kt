package com.calralin.mmd.components.top_app_bar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Calralin MMD Design System top app bar: a [TopAppBar] styled by [TopAppBarDefaultsMMD]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopAppBarMMD(
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
) = TopAppBar(
    title, modifier, navigationIcon, actions,
    expandedHeight = TopAppBarDefaultsMMD.TopAppBarExpandedHeight,
    windowInsets = TopAppBarDefaultsMMD.windowInsets,
    colors = TopAppBarDefaultsMMD.topAppBarColors(),
)
