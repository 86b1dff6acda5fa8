/*
 * Holds a full set of button arguments so that a LabeledButton can be drawn later by calling the
 * instance as a composable function.
 */
package app.di

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class WebViewRepeatButtonLambda(
    val onClick: () -> Unit,
    val modifier: Modifier,
    val backgroundColor: Color,
    val cornerRadius: Float,
    val label: String,
    val contentColor: Color,
    val flags: Int,
    val repeatCount: Int
) {
    @Composable
    operator fun invoke() {
        // Only onClick, modifier, the two colours, cornerRadius and label reach LabeledButton.
        // flags and repeatCount stay as properties.
        LabeledButton(
            onClick = onClick,
            modifier = modifier,
            backgroundColor = backgroundColor,
            cornerRadius = cornerRadius,
            label = label,
            contentColor = contentColor
        )
    }
}
