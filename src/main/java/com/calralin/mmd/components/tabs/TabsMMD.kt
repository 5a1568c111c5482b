/*
 * PrimaryTabRowMMD and TabMMD restyle Material's tab row and tab with onSurface, onSurfaceVariant
 * and surface from the current colour scheme. The row receives selectedTabIndex, and the caller
 * must pass the same index and the matching selected flag to the TabMMD composed at that position.
 * Otherwise the indicator and the highlighted text would point at different tabs. A 1 dp onSurface
 * divider runs under the whole row.
 */
package com.calralin.mmd.components.tabs

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Calralin MMD Design System tab row: a [PrimaryTabRow] with a square, full-width indicator. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrimaryTabRowMMD(
    selectedTabIndex: Int,
    modifier: Modifier = Modifier,
    tabs: @Composable () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // tabIndicatorOffset with matchContentSize = false places the indicator over the whole tab
    // instead of its text. Together with an unspecified width and RectangleShape, this gives a
    // square-ended bar 3 dp high across the full tab.
    PrimaryTabRow(
        selectedTabIndex,
        modifier,
        containerColor = colors.surface,
        contentColor = colors.onSurface,
        indicator = {
            // Dp.Unspecified makes the indicator as wide as the tab.
            TabRowDefaults.PrimaryIndicator(
                Modifier.tabIndicatorOffset(selectedTabIndex, matchContentSize = false),
                width = Dp.Unspecified,
                height = 3.dp,
                color = colors.onSurface,
                shape = RectangleShape,
            )
        },
        divider = { HorizontalDivider(thickness = 1.dp, color = colors.onSurface) },
        tabs = tabs,
    )
}

/** Calralin MMD Design System tab: a [Tab], onSurface when selected, else onSurfaceVariant. */
@Composable
fun TabMMD(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    text: @Composable (() -> Unit)? = null,
) = Tab(
    selected, onClick, modifier,
    text = text,
    selectedContentColor = MaterialTheme.colorScheme.onSurface,
    unselectedContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
)
