/*
 * Wraps a no-argument block so it can be passed and run as a function object.
 */
package app.di

class BlockWrapper(private val block: () -> Unit) : () -> Unit {
    override fun invoke() {
        block()
    }
}
