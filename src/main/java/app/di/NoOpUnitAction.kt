/*
 * Shared callback that accepts any value, null included, and does nothing.
 */
package app.di

object NoOpUnitAction : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
    }
}
