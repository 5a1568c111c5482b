package com.calralin.mmd.components.text_field

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

/**
 * Opacity of every disabled part, the same 0.25f that TextFieldDefaultsMMD.kt keeps (privately)
 * for each of them.
 */
private const val DisabledOpacity = 0.25f

/**
 * Calralin MMD Design System text field: a Material 3 filled [TextField] with the library's
 * colours (TextFieldDefaultsMMD.kt) and [ContainerShape].
 *
 * @param value the text shown.
 * @param onValueChange called with the new text on each edit.
 * @param modifier modifier applied to the field.
 * @param enabled whether the field can be focused and edited; a disabled field is faded.
 * @param readOnly whether the text can be selected but not edited.
 * @param textStyle style of the input text.
 * @param label label shown inside the field, floating above the text once there is any.
 * @param placeholder shown while the field is focused and empty.
 * @param leadingIcon icon at the start of the field.
 * @param trailingIcon icon at the end of the field, e.g. a clear button of a search field.
 * @param isError whether the field shows its error colours.
 * @param keyboardOptions software keyboard options, e.g. ImeAction.Search.
 * @param keyboardActions actions run for the keyboard's IME action.
 * @param singleLine whether the text stays on one scrolling line.
 * @param maxLines the most lines the field grows to.
 */
@Composable
fun TextFieldMMD(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: TextStyle = LocalTextStyle.current,
    label: @Composable (() -> Unit)? = null,
    placeholder: @Composable (() -> Unit)? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    isError: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    singleLine: Boolean = false,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
) {
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        readOnly = readOnly,
        textStyle = textStyle,
        label = label,
        placeholder = placeholder,
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        isError = isError,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        maxLines = maxLines,
        shape = ContainerShape,
        colors = textFieldColorsMMD(),
    )
}

/**
 * Maps the library's text field colours onto Material's focused, unfocused, disabled and error
 * slots.
 */
@Composable
private fun textFieldColorsMMD(): TextFieldColors = TextFieldDefaults.colors(
    focusedTextColor = FocusInputColor,
    unfocusedTextColor = InputColor,
    disabledTextColor = DisabledInputColor.copy(alpha = DisabledOpacity),
    errorTextColor = ErrorInputColor,
    focusedContainerColor = ContainerColor,
    unfocusedContainerColor = ContainerColor,
    disabledContainerColor = ContainerColor,
    errorContainerColor = ContainerColor,
    cursorColor = CaretColor,
    errorCursorColor = ErrorFocusCaretColor,
    focusedIndicatorColor = FocusActiveIndicatorColor,
    unfocusedIndicatorColor = ActiveIndicatorColor,
    disabledIndicatorColor = DisabledActiveIndicatorColor.copy(alpha = DisabledOpacity),
    errorIndicatorColor = ErrorActiveIndicatorColor,
    focusedLeadingIconColor = FocusLeadingIconColor,
    unfocusedLeadingIconColor = LeadingIconColor,
    disabledLeadingIconColor = DisabledLeadingIconColor.copy(alpha = DisabledOpacity),
    errorLeadingIconColor = ErrorLeadingIconColor,
    focusedTrailingIconColor = FocusTrailingIconColor,
    unfocusedTrailingIconColor = TrailingIconColor,
    disabledTrailingIconColor = DisabledTrailingIconColor.copy(alpha = DisabledOpacity),
    errorTrailingIconColor = ErrorTrailingIconColor,
    focusedLabelColor = FocusLabelColor,
    unfocusedLabelColor = LabelColor,
    disabledLabelColor = DisabledLabelColor.copy(alpha = DisabledOpacity),
    errorLabelColor = ErrorLabelColor,
    focusedPlaceholderColor = InputPlaceholderColor,
    unfocusedPlaceholderColor = InputPlaceholderColor,
    disabledPlaceholderColor = DisabledInputColor.copy(alpha = DisabledOpacity),
    errorPlaceholderColor = InputPlaceholderColor,
    focusedSupportingTextColor = FocusSupportingColor,
    unfocusedSupportingTextColor = SupportingColor,
    disabledSupportingTextColor = DisabledSupportingColor.copy(alpha = DisabledOpacity),
    errorSupportingTextColor = ErrorSupportingColor,
    focusedPrefixColor = InputPrefixColor,
    unfocusedPrefixColor = InputPrefixColor,
    disabledPrefixColor = DisabledInputColor.copy(alpha = DisabledOpacity),
    errorPrefixColor = InputPrefixColor,
    focusedSuffixColor = InputSuffixColor,
    unfocusedSuffixColor = InputSuffixColor,
    disabledSuffixColor = DisabledInputColor.copy(alpha = DisabledOpacity),
    errorSuffixColor = InputSuffixColor,
)
