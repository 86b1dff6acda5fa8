/*
 * Singleton factory that constructs a new Bootstrapper on each invocation.
 */
package app.di

object BootstrapperFactory : Function0<Bootstrapper> {
    override fun invoke(): Bootstrapper {
        return Bootstrapper()
    }
}
