/*
 * Builds an AuthTokenManager from three dependencies resolved from the DiContainer registry, in
 * order: AuthRamStorage, AppTokenInteractor and AuthAnalyticsReporter. Each is taken from
 * registry.instances if an object of that type is already there. Otherwise it is created by its
 * registered factory and added to instances. Any missing factory or wrongly typed result throws
 * DependencyNotFoundException, and no manager is built.
 */
package app.di

/**
 * Each invoke returns a new AuthTokenManager, and only its dependencies are shared through
 * instances.
 */
class ServiceBundleProvider(val container: DiContainer) : () -> AuthTokenManager {
    override fun invoke(): AuthTokenManager {
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${AuthRamStorage::class}")
        // An AuthRamStorage created here is kept in instances and shared with every later request
        // for it.
        val sharedService = container.registry.let { registry ->
            (registry.instances.firstOrNull { it is AuthRamStorage } ?: run {
                val promise =
                    registry.factories[AuthRamStorage::class]?.invoke()
                        ?: throw DependencyNotFoundException(dependencyName(AuthRamStorage::class.java))
                registry.instances.add(promise)
                promise
            }) as? AuthRamStorage ?: throw DependencyNotFoundException(dependencyName(AuthRamStorage::class.java))
        }

        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${AppTokenInteractor::class}")
        // If the AppTokenInteractor factory is missing, the AuthRamStorage stored by the previous
        // step stays in instances even though this call throws.
        val deps = container.registry.let { registry ->
            (registry.instances.firstOrNull { it is AppTokenInteractor } ?: run {
                val promise =
                    registry.factories[AppTokenInteractor::class]?.invoke()
                        ?: throw DependencyNotFoundException(dependencyName(AppTokenInteractor::class.java))
                registry.instances.add(promise)
                promise
            }) as? AppTokenInteractor ?: throw DependencyNotFoundException(dependencyName(AppTokenInteractor::class.java))
        }

        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${AuthAnalyticsReporter::class}")
        val out = container.registry.let { registry ->
            (registry.instances.firstOrNull { it is AuthAnalyticsReporter } ?: run {
                val promise =
                    registry.factories[AuthAnalyticsReporter::class]?.invoke()
                        ?: throw DependencyNotFoundException(dependencyName(AuthAnalyticsReporter::class.java))
                registry.instances.add(promise)
                promise
            }) as? AuthAnalyticsReporter ?: throw DependencyNotFoundException(dependencyName(AuthAnalyticsReporter::class.java))
        }

        // Arguments are passed positionally: storage, interactor, reporter.
        return AuthTokenManager(sharedService, deps, out)
    }
}
