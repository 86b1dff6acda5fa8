/*
 * A shared zero-argument callback whose invoke does nothing.
 */
package app.di

object NoOpAction : () -> Unit {
    override fun invoke() {
        // Intentionally empty
    }
}
