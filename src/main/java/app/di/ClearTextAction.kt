/*
 * Callback that empties a Compose text state, so anything reading it recomposes.
 */
package app.di

import androidx.compose.runtime.MutableState

private class ClearTextAction(private val textState: MutableState<String>) : () -> Unit {
    override fun invoke() {
        textState.value = ""
    }
}
