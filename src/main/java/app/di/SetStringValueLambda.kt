/*
 * Writes each string it receives into a Compose mutable state.
 */
package app.di

import androidx.compose.runtime.MutableState

internal class SetStringValueLambda(
    private val stateHolder: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        stateHolder.value = value
    }
}
