/*
 * Writes each string it receives into the wrapped Compose state, which recomposes the readers of
 * that state.
 */
package app.di

import androidx.compose.runtime.MutableState

class SetValueAction(
    val state: MutableState<String>
) : (String) -> Unit {

    override fun invoke(value: String) {
        state.value = value
    }

}
