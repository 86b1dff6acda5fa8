/*
 * Returns the state's current value cast to String; any other value type throws
 * ClassCastException.
 */
package app.di

import androidx.compose.runtime.MutableState

internal class LazyStringGetter(
    private val lazy: MutableState<*>,
) : () -> String {
    override fun invoke(): String {
        return lazy.value as String
    }
}
