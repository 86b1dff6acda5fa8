package app.di

import V.X_2

internal class LazyStringGetter(
    private val lazy: X_2<*>,
) : () -> String {
    override fun invoke(): String {
        // Throws ClassCastException if the lazy value is not a String.
        return lazy.value as String
    }
}
