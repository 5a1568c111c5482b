/*
 * TextFieldMMD forwards its parameters to Material's filled TextField and fixes only the shape and
 * colours, taken from constants in this package. The container colour is the same focused,
 * unfocused and disabled, so focus shows only through the text, indicator, label and icon colours.
 * Each disabled colour is its base colour with the alpha of its matching opacity constant. The
 * placeholder keeps one colour whether focused or not, and when disabled it takes the disabled
 * input colour and opacity.
 */
package com.calralin.mmd.components.text_field

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Calralin MMD Design System text field: a filled [TextField] in the library's style. */
@Composable
fun TextFieldMMD(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    label: @Composable (() -> Unit)? = null,
    placeholder: @Composable (() -> Unit)? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    singleLine: Boolean = false,
) {
    // value, onValueChange, modifier and enabled are passed by position, so they depend on
    // TextField's parameter order. Everything after them is named.
    TextField(
        value, onValueChange, modifier, enabled,
        label = label,
        placeholder = placeholder,
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        shape = ContainerShape,
        colors = TextFieldDefaults.colors(
            focusedTextColor = FocusInputColor,
            unfocusedTextColor = InputColor,
            disabledTextColor = DisabledInputColor.copy(alpha = DisabledInputOpacity),
            focusedContainerColor = ContainerColor,
            unfocusedContainerColor = ContainerColor,
            disabledContainerColor = ContainerColor,
            cursorColor = CaretColor,
            focusedIndicatorColor = FocusActiveIndicatorColor,
            unfocusedIndicatorColor = ActiveIndicatorColor,
            disabledIndicatorColor = DisabledActiveIndicatorColor.copy(alpha = DisabledActiveIndicatorOpacity),
            focusedLeadingIconColor = FocusLeadingIconColor,
            unfocusedLeadingIconColor = LeadingIconColor,
            disabledLeadingIconColor = DisabledLeadingIconColor.copy(alpha = DisabledLeadingIconOpacity),
            focusedTrailingIconColor = FocusTrailingIconColor,
            unfocusedTrailingIconColor = TrailingIconColor,
            disabledTrailingIconColor = DisabledTrailingIconColor.copy(alpha = DisabledTrailingIconOpacity),
            focusedLabelColor = FocusLabelColor,
            unfocusedLabelColor = LabelColor,
            disabledLabelColor = DisabledLabelColor.copy(alpha = DisabledLabelOpacity),
            focusedPlaceholderColor = InputPlaceholderColor,
            unfocusedPlaceholderColor = InputPlaceholderColor,
            disabledPlaceholderColor = DisabledInputColor.copy(alpha = DisabledInputOpacity),
        ),
    )
}
