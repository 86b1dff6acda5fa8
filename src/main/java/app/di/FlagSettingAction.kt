/*
 * Runs the wrapped action, then sets the flag true; if the action throws, the flag stays
 * unchanged.
 */
package app.di

import androidx.compose.runtime.MutableState

class FlagSettingAction(
    private val action: () -> Unit,
    private val flag: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        action()
        flag.value = true
    }

}
