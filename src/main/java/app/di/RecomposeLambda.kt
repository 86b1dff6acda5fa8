package app.di

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

internal class RecomposeLambda(
    val onClick: () -> kotlin.Unit,
    val actionHandler: Modifier,
    val onBack: () -> kotlin.Unit,
    val onClose: () -> kotlin.Unit,
    val onEvent: (Event) -> kotlin.Unit,
    val `$changed`: Int,
    val `$default`: Int
): (Composer, Int) -> kotlin.Unit {
  /**
   * Recomposes the header with the captured arguments; p2 is ignored.
   */
  override operator fun invoke(p1: Composer, p2: Int) {
    WebViewHeaderWithBackAndClose(
        onClick = onClick,
        actionHandler = actionHandler,
        onBack = onBack,
        onClose = onClose,
        onEvent = onEvent,
        `$composer` = p1,
        `$changed` = updateChangedFlags(`$changed`.or(1)),
        `$default` = `$default`
    )
  }
}
