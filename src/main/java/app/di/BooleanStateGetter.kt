package app.di

import androidx.compose.runtime.MutableState

internal class BooleanStateGetter(
    private val stateHolder: MutableState<Boolean>,
) : () -> Boolean {
    /**
     * Reads the current state value on each call.
     */
    override fun invoke(): Boolean = stateHolder.value
}
