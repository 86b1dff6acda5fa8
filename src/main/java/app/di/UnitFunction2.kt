/*
 * Accepts a String and a nullable String and does nothing with either.
 */
package app.di

internal object UnitFunction2 : (String, String?) -> Unit {
    override fun invoke(p1: String, p2: String?) {}
}
