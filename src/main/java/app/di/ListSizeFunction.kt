package app.di

import V.X_2

internal class ListSizeFunction(
    private val lazyList: X_2<*>,
) : () -> Int {
    override fun invoke(): Int {
        // Resolves the lazy value on each call; the cast fails with ClassCastException unless it
        // holds a List.
        return (lazyList.value as List<*>).size
    }
}
