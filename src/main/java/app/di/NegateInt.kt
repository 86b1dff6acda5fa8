/*
 * Function object that returns the negated input boxed as Any; Int.MIN_VALUE negates to itself.
 */
package app.di

internal object NegateInt : (Int) -> Any  {
    override fun invoke(value: Int) =
        value.unaryMinus()
}
