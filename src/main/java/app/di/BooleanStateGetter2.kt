package app.di

import androidx.compose.runtime.MutableState

/**
 * Reads the current value of state each time it is invoked, not once at construction.
 */
class BooleanStateGetter(private val state: MutableState<Boolean>): () -> Boolean {
    override fun invoke(): Boolean {
        val value = state.value
        return value
    }
}
