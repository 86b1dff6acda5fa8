package app.di

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Holds a WebViewRepeatButton call as an object: invoking it composes the button with the
 * captured arguments.
 */
final class RetryingContentLambda(
    val block: Function0<Unit>,
    val host: Modifier,
    val timeout: Color,
    val changed: Int,
    val defaults: Int
) {

    @Composable
    operator fun invoke() {
        WebViewRepeatButton(
            block,
            host,
            timeout,
        )
    }
}
