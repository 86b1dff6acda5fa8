package app.di

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

/**
 * Adapts a composable call to the (Composer, changed) shape; the incoming changed value is
 * ignored.
 */
class ScheduledActionLambda(
    val requestCode: Int,
    val flags: Int,
    val timeoutMillis: Long,
    val callback: Modifier
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Here the lowest bit is set on requestCode before updateChangedFlags, while flags is
        // passed as is.
        DragIndicator(updateChangedFlags(requestCode or 1), flags, timeoutMillis, composer, callback)
    }
}
