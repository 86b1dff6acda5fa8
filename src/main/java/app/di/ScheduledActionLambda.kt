package app.di

import runtime.Composer
import runtime.updateChangedFlags
import ui.ActionHandler

/**
 * Adapts a composable call to the (Composer, changed) shape; the incoming changed value is
 * ignored.
 */
class ScheduledActionLambda(
    val requestCode: Int,
    val flags: Int,
    val timeoutMillis: Long,
    val callback: ActionHandler
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Here the lowest bit is set on requestCode before updateChangedFlags, while flags is
        // passed as is.
        DragIndicator(updateChangedFlags(requestCode or 1), flags, timeoutMillis, composer, callback)
    }
}
