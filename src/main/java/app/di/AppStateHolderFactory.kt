/*
 * Singleton factory that constructs a new AppStateHolder on each invocation.
 */
package app.di

object AppStateHolderFactory : Function0<AppStateHolder> {
    override fun invoke(): AppStateHolder {
        return AppStateHolder()
    }
}
