package app.di

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun L.O_2.RepeatButtonContent(
    textColor: Color,
) {
    // Uses the caller's text colour and the HorizontalPadding and VerticalPadding constants.
    WebViewRepeatButtonText(
        "Начать с начала",
        L.D_2.j(g0.h_2.t, HorizontalPadding, VerticalPadding),
        textColor,
    )
}
