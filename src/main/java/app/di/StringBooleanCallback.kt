/*
 * Adapts a non-null callback to nullable arguments, and drops any call where either argument is
 * null.
 */
package app.di

class StringBooleanCallback(private val callback: (String, Boolean) -> Unit) : (String?, Boolean?) -> Unit {
    override fun invoke(p1: String?, p2: Boolean?) {
        if (p1 != null && p2 != null) {
            callback(p1, p2)
        }
    }
}
