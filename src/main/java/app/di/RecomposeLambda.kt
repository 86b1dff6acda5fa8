package app.di

import V.Composer
import V.updateChangedFlags
import g0.h_2

internal class RecomposeLambda(
    val onClick: () -> kotlin.Unit,
    val actionHandler: h_2,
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
