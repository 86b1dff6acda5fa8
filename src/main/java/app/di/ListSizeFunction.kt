/*
 * Reports the size of the list held in the state; a non-list value throws.
 */
package app.di

import androidx.compose.runtime.MutableState

internal class ListSizeFunction(
    private val lazyList: MutableState<*>,
) : () -> Int {
    override fun invoke(): Int {
        return (lazyList.value as List<*>).size
    }
}
