/*
 * Captures header arguments so WebViewHeaderWithBackAndClose can later be composed by invoking
 * this object; `$changed` and `$default` are kept but not forwarded.
 */
package app.di

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

internal class RecomposeLambda(
    val onClick: () -> Boolean,
    val actionHandler: Modifier,
    val onBack: () -> kotlin.Unit,
    val onClose: () -> kotlin.Unit,
    val onEvent: (Dp) -> kotlin.Unit,
    val `$changed`: Int,
    val `$default`: Int
) {
  /**
   * Composes the header with the captured arguments.
   */
  @Composable
  operator fun invoke() {
    // Field and parameter names differ: onClick becomes isShowBack, actionHandler the modifier and
    // onEvent the padding listener.
    WebViewHeaderWithBackAndClose(
        isShowBack = onClick,
        modifier = actionHandler,
        onBack = onBack,
        onClose = onClose,
        onPaddingListener = onEvent,
    )
  }
}
