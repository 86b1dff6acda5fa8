/*
 * Resets a Compose string state to an empty string when invoked.
 */
package app.di

import androidx.compose.runtime.MutableState

class ClearStringAction(private val state: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        state.value = ""
    }
}
