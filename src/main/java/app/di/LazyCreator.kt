/*
 * Exposes AppInfo2's app name as a no-argument function value.
 */
package app.di

object LazyCreator : Function0<Any> {
    override fun invoke(): Any {
        return AppInfo2.getAppName()
    }
}
