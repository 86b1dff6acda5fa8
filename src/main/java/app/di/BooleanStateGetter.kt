/*
 * Exposes the current value of a Compose boolean state as a function.
 */
package app.di

import androidx.compose.runtime.MutableState

class BooleanStateGetter(
    private val stateHolder: MutableState<Boolean>,
) : () -> Boolean {
    override fun invoke(): Boolean = stateHolder.value
}
