/*
 * Creates a new AppComponent on each invocation, without caching it.
 */
package app.di

object ObjectFactory : () -> AppComponent {
    override fun invoke(): AppComponent {
        return AppComponent()
    }
}
