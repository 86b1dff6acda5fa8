/*
 * Casts its argument to Number, converts it to Float and sets it as the progress.
 */
package app.di

class FloatUpdater(
    private val target: LoadUrlViewModel
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val result = (p1 as Number).toFloat()
        target.setProgress(current = result)
    }
}
