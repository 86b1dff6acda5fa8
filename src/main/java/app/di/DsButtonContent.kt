/*
 * Shows the given text at ButtonFontSize, drawing its glyphs in the passed Color.
 */
package app.di

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun DsButtonContent(
    text: String,
    backgroundColor: Color,
) {
    Text(
        text = text,
        color = backgroundColor,
        fontSize = ButtonFontSize,
    )
}
