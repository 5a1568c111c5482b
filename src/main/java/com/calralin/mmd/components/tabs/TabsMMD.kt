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

/** Height of the selected-tab indicator and of the row's bottom divider. */
private val TabIndicatorHeight = 3.dp

/**
 * Calralin MMD Design System tab row: a Material 3 [PrimaryTabRow] with a square, full-width
 * indicator under the selected tab.
 *
 * @param selectedTabIndex index of the selected tab among [tabs].
 * @param modifier modifier applied to the row.
 * @param tabs the tabs, usually [TabMMD]s, in order.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrimaryTabRowMMD(
    selectedTabIndex: Int,
    modifier: Modifier = Modifier,
    tabs: @Composable () -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme
    PrimaryTabRow(
        selectedTabIndex = selectedTabIndex,
        modifier = modifier,
        containerColor = colorScheme.surface,
        contentColor = colorScheme.onSurface,
        indicator = {
            // Dp.Unspecified makes the indicator as wide as the whole tab, not a short pill.
            TabRowDefaults.PrimaryIndicator(
                modifier = Modifier.tabIndicatorOffset(selectedTabIndex, matchContentSize = false),
                width = Dp.Unspecified,
                height = TabIndicatorHeight,
                color = colorScheme.onSurface,
                shape = RectangleShape,
            )
        },
        divider = { HorizontalDivider(thickness = 1.dp, color = colorScheme.onSurface) },
        tabs = tabs,
    )
}

/**
 * Calralin MMD Design System tab: a Material 3 [Tab] whose content is onSurface when selected and
 * onSurfaceVariant otherwise.
 *
 * @param selected whether this tab is the selected one.
 * @param onClick called when the tab is tapped.
 * @param modifier modifier applied to the tab.
 * @param enabled whether the tab reacts to taps.
 * @param text the tab's label.
 */
@Composable
fun TabMMD(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: @Composable (() -> Unit)? = null,
) {
    Tab(
        selected = selected,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        text = text,
        selectedContentColor = MaterialTheme.colorScheme.onSurface,
        unselectedContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
