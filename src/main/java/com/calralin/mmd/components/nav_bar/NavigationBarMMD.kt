package com.calralin.mmd.components.nav_bar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Calralin MMD Design System bottom navigation bar: a Material 3 [NavigationBar] in
 * [NavigationBarDefaultsMMD]'s colours, with a divider line along its top edge.
 *
 * @param modifier modifier applied to the bar, divider included.
 * @param containerColor background of the bar.
 * @param windowInsets insets the bar pads its items by, the navigation bars' by default.
 * @param content the items, usually [NavigationBarItemMMD]s, in a row.
 */
@Composable
fun NavigationBarMMD(
    modifier: Modifier = Modifier,
    containerColor: Color = NavigationBarDefaultsMMD.containerColor,
    windowInsets: WindowInsets = NavigationBarDefaultsMMD.windowInsets,
    content: @Composable RowScope.() -> Unit,
) {
    Column(modifier = modifier) {
        HorizontalDivider(
            thickness = NavigationBarDefaultsMMD.topDividerHeight,
            color = NavigationBarDefaultsMMD.topDividerColor,
        )
        NavigationBar(
            containerColor = containerColor,
            tonalElevation = NavigationBarDefaultsMMD.elevation,
            windowInsets = windowInsets,
            content = content,
        )
    }
}

/**
 * One destination of a [NavigationBarMMD]: an icon over an optional label.
 *
 * The selected item is marked by a bar of [NavigationBarItemDefaultsMMD.indicatorHeight] along its
 * top edge and by a bold label; the item colours themselves are the same for both states.
 *
 * @param selected whether this item is the current destination.
 * @param onClick called when the item is tapped.
 * @param icon the item's icon.
 * @param modifier modifier applied to the item.
 * @param enabled whether the item reacts to taps; disabled items are faded.
 * @param label the item's label, shown under the icon.
 */
@Composable
fun RowScope.NavigationBarItemMMD(
    selected: Boolean,
    onClick: () -> Unit,
    icon: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    label: @Composable (() -> Unit)? = null,
) {
    val colors = NavigationBarItemDefaultsMMD.colors()
    val iconColor = NavigationBarItemDefaultsMMD.iconColor(colors, selected, enabled)
    val textColor = NavigationBarItemDefaultsMMD.textColors(colors, selected, enabled)
    val indicatorColor = NavigationBarItemDefaultsMMD.indicatorColor

    // A fixed height rather than fillMaxHeight: the bar's row has no upper height bound inside a
    // scaffold's bottom slot, so filling would take the whole screen.
    Box(
        modifier = modifier
            .weight(1f)
            .height(NavigationBarItemDefaultsMMD.containerHeight)
            .selectable(
                selected = selected,
                onClick = onClick,
                enabled = enabled,
                role = Role.Tab,
            ),
        contentAlignment = Alignment.Center,
    ) {
        if (selected) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .height(NavigationBarItemDefaultsMMD.indicatorHeight)
                    .background(indicatorColor),
            )
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                modifier = Modifier.size(NavigationBarItemDefaultsMMD.iconContainerMaxSize),
                contentAlignment = Alignment.Center,
            ) {
                CompositionLocalProvider(LocalContentColor provides iconColor, content = icon)
            }
            if (label != null) {
                // Unbounded width lets a label longer than its item (e.g. "Subscriptions" among
                // five items) stay on one line, centred and drawing past the item's edges, rather
                // than wrap.
                Box(
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .heightIn(max = NavigationBarItemDefaultsMMD.labelContainerMaxHeight)
                        .wrapContentWidth(unbounded = true),
                    contentAlignment = Alignment.Center,
                ) {
                    val labelStyle = NavigationBarItemDefaultsMMD.labelTextFont.copy(
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    )
                    CompositionLocalProvider(LocalContentColor provides textColor) {
                        ProvideTextStyle(labelStyle, content = label)
                    }
                }
            }
        }
    }
}
