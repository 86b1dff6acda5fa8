/*
 * A singleton no-op function of type () -> Unit, usable wherever such a callback or provider is
 * required.
 */
package app.di

object UnitProvider: () -> Unit {
    override fun invoke() { }
}
