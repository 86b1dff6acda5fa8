/*
 * Callback that sets the captured Compose state flag to false on each invoke.
 */
package app.di

import androidx.compose.runtime.MutableState

final class ResetFlagAction2(
    val flagState: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        flagState.value = false
    }
}
