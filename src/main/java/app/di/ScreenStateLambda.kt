package app.di

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

/**
 * Holds a DsTitleText call as an object: invoking it composes the title with the stored values.
 */
class ScreenStateLambda(
    val requestCode: TextAlign,
    val flags: Int,
    val timeout: Int,
    val callback: Modifier,
    val tag: String
) {
    @Composable
    operator fun invoke() {
        DsTitleText(callback, tag, requestCode)
    }
}
