/*
 * Provides default colors, opacities and a container shape for a text field, with the colors
 * grouped into resting, focused, error and disabled sets. Each color is a getter that reads
 * MaterialTheme.colorScheme on every access, so it follows whichever theme is active at the call
 * site. The opacities and the shape are fixed values and need no composition.
 */
package com.calralin.mmd.components.text_field

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Each opacity is an alpha fraction in the 0 to 1 range, so 0.25f keeps a quarter of full opacity.
 */
internal const val DisabledActiveIndicatorOpacity = 0.25f
internal const val DisabledInputOpacity = 0.25f
internal const val DisabledLabelOpacity = 0.25f
internal const val DisabledLeadingIconOpacity = 0.25f
private const val DisabledSupportingOpacity = 0.25f
internal const val DisabledTrailingIconOpacity = 0.25f

internal val ActiveIndicatorColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurfaceVariant

internal val CaretColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.primary

/**
 * All six disabled colors resolve to the same onSurface role, so the disabled parts share one hue.
 */
internal val DisabledActiveIndicatorColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurface

internal val DisabledTrailingIconColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurface

internal val DisabledLabelColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurface

internal val DisabledLeadingIconColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurface

internal val DisabledSupportingColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurface

internal val DisabledInputColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurface

/**
 * In the error set only the indicator, caret, label, supporting text and trailing icon switch to
 * the error role, while the leading icon and input keep their usual roles.
 */
internal val ErrorActiveIndicatorColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.error

internal val ErrorFocusCaretColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.error

internal val ErrorLabelColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.error

internal val ErrorLeadingIconColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurfaceVariant

internal val ErrorSupportingColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.error

internal val ErrorInputColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurface

internal val ErrorTrailingIconColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.error

/**
 * When focused, only the indicator and label move to primary; the icons and supporting text stay
 * onSurfaceVariant.
 */
internal val FocusActiveIndicatorColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.primary

internal val FocusLabelColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.primary

internal val FocusLeadingIconColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurfaceVariant

internal val FocusSupportingColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurfaceVariant

internal val FocusTrailingIconColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurfaceVariant

internal val FocusInputColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurface

internal val LabelColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurfaceVariant

internal val LeadingIconColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurfaceVariant

internal val InputPrefixColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurfaceVariant

internal val SupportingColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurfaceVariant

internal val InputPlaceholderColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurfaceVariant

internal val InputSuffixColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurfaceVariant

internal val TrailingIconColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurfaceVariant

internal val InputColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.onSurface

internal val ContainerColor: Color
    @Composable
    get() = MaterialTheme.colorScheme.surfaceContainerHighest

/**
 * Unlike the colors, the shape is public, built once and rounds all four corners by 4 dp.
 */
val ContainerShape = RoundedCornerShape(4.0.dp)
