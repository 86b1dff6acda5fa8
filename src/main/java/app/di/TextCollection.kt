/*
 * Three composables wrap Material3 Text with font sizes, line heights and spacing taken from
 * Dimens and styles based on TextStyle.BaseTextStyle. The two WebView texts share font size,
 * centred alignment and wrapContentSize, and differ only in default colour and line height. The
 * description text uses a fixed colour, start alignment by default and padding on all four sides.
 */
package app.di

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign

@Composable
fun WebViewRepeatButtonText(
    text: String,
    modifier: Modifier = Modifier.Companion,
    color: Color = Color.SbGreen,
) {
    // The caller's modifier comes first in the chain, so wrapContentSize is added after whatever
    // the caller already set.
    Text(
        modifier = modifier.wrapContentSize(),
        text = text,
        color = color,
        fontSize = Dimens.webViewTextSize,
        textAlign = TextAlign.Center,
        style = TextStyle.BaseTextStyle.copy(lineHeight = Dimens.repeatButtonLineHeight),
    )
}

@Composable
fun DsDescriptionText(
    text: String,
    modifier: Modifier = Modifier.Companion,
    textAlign: TextAlign = TextAlign.Start,
) {
    // The colour is fixed to DescriptionStringColor, unlike the WebView texts, so callers can
    // change only the alignment and the modifier.
    Text(
        modifier = modifier
            .wrapContentWidth()
            .wrapContentHeight()
            .padding(
                start = Dimens.itemSpacing,
                top = Dimens.descriptionVerticalPadding,
                end = Dimens.itemSpacing,
                bottom = Dimens.descriptionVerticalPadding,
            ),
        text = text,
        color = Color.DescriptionStringColor,
        fontSize = Dimens.descriptionTextSize,
        textAlign = textAlign,
        style = TextStyle.BaseTextStyle,
    )
}

@Composable
fun WebViewRepeatDescriptionText(
    text: String,
    modifier: Modifier = Modifier.Companion,
    color: Color = Color.LightSecondary,
) {
    // This matches the button text except for its default colour and the line height copied into
    // the style.
    Text(
        modifier = modifier.wrapContentSize(),
        text = text,
        color = color,
        fontSize = Dimens.webViewTextSize,
        textAlign = TextAlign.Center,
        style = TextStyle.BaseTextStyle.copy(lineHeight = Dimens.repeatDescriptionLineHeight),
    )
}
