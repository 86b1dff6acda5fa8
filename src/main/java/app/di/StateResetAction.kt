package app.di

import androidx.compose.runtime.MutableState

/**
 * Hides the content by setting its visibility state back to false.
 */
internal class StateResetAction(
    private val visibleState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Repeated calls just leave the state false.
        visibleState.value = false
    }
}
