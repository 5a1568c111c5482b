/*
 * NavigationBarMMD stacks a divider on top of a Material NavigationBar, with both styled from
 * NavigationBarDefaultsMMD. Its content runs in the bar's RowScope, where NavigationBarItemMMD
 * items share the width equally through weight(1f). An item does not use Material's
 * NavigationBarItem. It draws its own Box, and selectable with Role.Tab supplies the click
 * handling and the tab semantics. The caller passes in the selected state. From it the item
 * decides whether to draw the top indicator strip, whether the label is bold, and which icon and
 * text colours NavigationBarItemDefaultsMMD hands back.
 */
package com.calralin.mmd.components.nav_bar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Calralin MMD Design System bottom bar: a [NavigationBar] under a divider line. */
@Composable
fun NavigationBarMMD(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    // The Column keeps the divider directly above the bar, and the caller's modifier sizes and
    // places both as one block.
    Column(modifier) {
        HorizontalDivider(
            thickness = NavigationBarDefaultsMMD.topDividerHeight,
            color = NavigationBarDefaultsMMD.topDividerColor,
        )
        // NavigationBar calls content in its RowScope, which is why NavigationBarItemMMD is a
        // RowScope extension that can use weight.
        NavigationBar(
            containerColor = NavigationBarDefaultsMMD.containerColor,
            tonalElevation = NavigationBarDefaultsMMD.elevation,
            windowInsets = NavigationBarDefaultsMMD.windowInsets,
            content = content,
        )
    }
}

/** One destination of a [NavigationBarMMD]; selected, it gets a bar on top and a bold label. */
@Composable
fun RowScope.NavigationBarItemMMD(
    selected: Boolean,
    onClick: () -> Unit,
    icon: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    label: @Composable (() -> Unit)? = null,
) {
    val d = NavigationBarItemDefaultsMMD
    // colors() is read once here and passed to both iconColor and textColor, which choose among
    // its values by selected and enabled.
    val colors = d.colors()
    // A fixed height: in a scaffold's bottom slot the row has no height bound to fill.
    Box(
        modifier
            .weight(1f)
            .height(d.containerHeight)
            .selectable(selected, enabled, Role.Tab, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The strip is pinned to the top edge at full item width, so it does not move the centred
        // icon and label. The Column is composed after it and draws over it where they overlap.
        if (selected) {
            Box(
                Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .height(d.indicatorHeight)
                    .background(d.indicatorColor),
            )
        }
        // The icon and label are centred against each other, and the whole Column is centred in
        // the item by the Box's contentAlignment.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The icon box has a fixed size, so icons of different intrinsic sizes take the same
            // space and the labels line up across items.
            Box(Modifier.size(d.iconContainerMaxSize), contentAlignment = Alignment.Center) {
                // Material's Icon tints with LocalContentColor by default, so a plain Icon passed
                // as icon picks up the selected or disabled colour.
                CompositionLocalProvider(
                    LocalContentColor provides d.iconColor(colors, selected, enabled),
                    content = icon,
                )
            }
            // With no label, only the icon box is laid out, centred vertically in the item's fixed
            // height.
            if (label != null) {
                // Unbounded width keeps a long label ("Subscriptions") on one line.
                Box(
                    Modifier
                        .padding(top = 4.dp)
                        .heightIn(max = d.labelContainerMaxHeight)
                        .wrapContentWidth(unbounded = true),
                ) {
                    CompositionLocalProvider(
                        LocalContentColor provides d.textColor(colors, selected, enabled),
                    ) {
                        // The style is labelTextFont with only the weight swapped, so a plain Text
                        // in label gets the font and the bold or normal weight.
                        ProvideTextStyle(
                            d.labelTextFont.copy(
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                            ),
                            content = label,
                        )
                    }
                }
            }
        }
    }
}
