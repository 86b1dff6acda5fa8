/*
 * Callback that writes each reported Dp height into Compose state, so anything reading that state
 * recomposes.
 */
package app.di

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp

private class HeightValueSetter(private val heightState: MutableState<Dp>) : (Dp) -> Unit {
    override fun invoke(height: Dp) {
        heightState.value = height
    }
}
