package com.calralin.mmd.components.badge

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object BadgeDefaults {

    /**
     * The default badge color used by the [Badge].
     */
    val containerColor: Color
        /**
         * Read from the current MaterialTheme, so it only resolves inside composition.
         */
        @Composable
        get() = MaterialTheme.colorScheme.primaryContainer
}
