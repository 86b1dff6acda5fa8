/*
 * Converts any Number to Int with toInt, so a Double such as 3.9 becomes 3.
 */
package app.di

internal object ToIntFunction : (Number) -> Int {
    override fun invoke(it: Number): Int = it.toInt()
}
