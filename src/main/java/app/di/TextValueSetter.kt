/*
 * Callback that stores each received string in a Compose text state.
 */
package app.di

import androidx.compose.runtime.MutableState

private class TextValueSetter(private val textState: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        textState.value = value
    }
}
