/*
 * Draws a title line of text that fills the available width. It uses fixed design-system padding,
 * font size and colour, normal weight, and centred alignment unless another alignment is passed.
 */
package app.di

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

@Composable
public fun DsTitleText(
    modifier: Modifier = Modifier,
    text: String,
    alignment: TextAlign = TextAlign.Center,
) {
    // The caller's modifier comes first in the chain. Because padding follows fillMaxWidth, the
    // insets fall inside the full width rather than narrowing the element.
    Text(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(
                start = DsDimens.titleHorizontalPadding,
                top = DsDimens.titleTopPadding,
                end = DsDimens.titleHorizontalPadding,
                bottom = DsDimens.titleBottomPadding
            ),
        color = Color(4278716424L),
        text = text,
        fontSize = DsDimens.titleFontSize,
        fontWeight = FontWeight.Normal,
        textAlign = alignment,
    )
}
