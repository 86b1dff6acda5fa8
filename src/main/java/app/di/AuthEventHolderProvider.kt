/*
 * Each call builds a new AuthEventHolder from the CoroutineScopes resolved in the container.
 */
package app.di

internal class AuthEventHolderProvider(
    private val container: DiContainer2,
) : () -> AuthEventHolder {
    override fun invoke(): AuthEventHolder {
        val dependency = container.resolve(CoroutineScopes::class)
        return AuthEventHolder(dependency)
    }
}
