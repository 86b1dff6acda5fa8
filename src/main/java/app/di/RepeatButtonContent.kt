/*
 * Composable row content for the repeat button: a fixed label, padded by HorizontalPadding and
 * VerticalPadding, drawn in the given text color.
 */
package app.di

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.RepeatButtonContent(
    textColor: Color,
) {
    WebViewRepeatButtonText(
        "Начать с начала",
        Modifier.padding(HorizontalPadding, VerticalPadding),
        textColor,
    )
}
