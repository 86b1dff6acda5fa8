/*
 * Gives each caller a new AuthSuccessGate built around a single AuthTokenManager from the DI
 * container. The manager comes from the shared instance list when one is already there; otherwise
 * the factory registered under its class creates it, and it is cached so every later lookup gets
 * the same object.
 */
package app.di

internal class AuthSuccessGateProvider(
    private val container: DiContainer,
) : () -> AuthSuccessGate {
    override fun invoke(): AuthSuccessGate {
        val dependencyKey = AuthTokenManager::class
        Logger2.logDebug("DI CONTAINER", message = "Запрошена зависимость с добавлением в контейнер - $dependencyKey")
        val registry = container.registry
        val instances = registry.instances
        // Reuse a cached instance, otherwise create one from the registered factory and cache it
        val existing = instances.find { it is AuthTokenManager }
        val resolved =
            if (existing == null) {
                val result =
                    registry.factories[dependencyKey]
                        ?.invoke()
                        ?: throw DependencyNotFoundException(
                            "Dependency not found: ${dependencyKey.java}",
                        )
                instances.add(result)
                result
            } else {
                existing
            }
        return AuthSuccessGate(
            resolved
                as? AuthTokenManager
                ?: throw DependencyNotFoundException("Dependency not found: ${dependencyKey.java}"),
        )
    }
}
