/*
 * Each call resolves AppTokenStorage2 from the container and wraps it in a new AppTokenHolder2.
 */
package app.di

internal class SessionProvider(
    private val container: DiContainer2,
) : () -> AppTokenHolder2 {
    override fun invoke(): AppTokenHolder2 {
        val dependency = container.resolve(AppTokenStorage2::class)
        return AppTokenHolder2(dependency)
    }
}
