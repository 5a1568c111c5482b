package com.calralin.mmd.components.text

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/**
 * Calralin MMD Design System text: a Material 3 [Text] with the parameters the library's screens
 * use.
 *
 * @param text the text to show.
 * @param modifier modifier applied to the text layout.
 * @param color text colour; [Color.Unspecified] takes it from [style] or the current content
 *   colour.
 * @param fontSize text size; [TextUnit.Unspecified] takes it from [style].
 * @param fontWeight weight of the font, or null for the weight in [style].
 * @param textAlign alignment within the text's bounds, or null for the one in [style].
 * @param overflow how text past [maxLines] or the bounds is shown.
 * @param maxLines the most lines the text may take.
 * @param style the base style, the current text style by default.
 */
@Composable
fun TextMMD(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = LocalTextStyle.current,
) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        textAlign = textAlign,
        overflow = overflow,
        maxLines = maxLines,
        style = style,
    )
}
