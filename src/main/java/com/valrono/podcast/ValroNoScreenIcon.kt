package com.valrono.podcast

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.rememberVectorPainter

/**
 * Navigation icon of [screen], labelled with the screen's label.
 */
class ValroNoScreenIcon(
    private val screen: Screen,
) {
    @Composable
    fun Content() {
        // The label doubles as the accessibility description, so screen readers announce the
        // screen name.
        Icon(
            painter = rememberVectorPainter(image = screen.icon),
            contentDescription = screen.label,
        )
    }
}
