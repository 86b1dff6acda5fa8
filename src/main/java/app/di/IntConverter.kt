/*
 * Narrows any Number to Int; 2.7 becomes 2, non-Numbers throw.
 */
package app.di

object IntConverter : (Any?) -> Int {
    override fun invoke(p1: Any?): Int {
        return (p1 as Number).toInt()
    }
}
