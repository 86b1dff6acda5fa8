package app.di

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Holds a DragIndicator call as an object: invoking it composes the indicator with the stored
 * modifier and colour.
 */
class ScheduledActionLambda(
    val requestCode: Int,
    val flags: Int,
    val timeoutMillis: Color,
    val callback: Modifier
) {
    @Composable
    operator fun invoke() {
        DragIndicator(callback, timeoutMillis)
    }
}
