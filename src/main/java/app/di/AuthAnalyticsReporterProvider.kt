/*
 * Supplies the AuthAnalyticsReporter from the application container and logs a warning on every
 * request. It reuses an instance already cached in the container storage. Otherwise it runs the
 * factory registered for that class and caches the result, so later calls return the same object.
 */
package app.di

object AuthAnalyticsReporterProvider : () -> AuthAnalyticsReporter {
    override fun invoke(): AuthAnalyticsReporter {
        val container: DiContainer = DiContainer.defaultContainer
        val diContainer = AppContainers.container()
        Logger2.logWarning("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${AuthAnalyticsReporter::class}")
        // reuse a cached instance, else build it from the registered factory and cache it
        val storage = diContainer.storage
        var instance: Any? = storage.instances.firstOrNull { it is AuthAnalyticsReporter }
        if (instance == null) {
            instance = storage.factories[AuthAnalyticsReporter::class]?.invoke()
                ?: throw DependencyNotFoundException(ClassReferences.nameOf(AuthAnalyticsReporter::class.java))
            storage.instances.add(instance)
        }

        // A factory result of another type fails here with the same exception as a missing
        // factory, and it stays cached.
        val typed: AuthAnalyticsReporter = instance as? AuthAnalyticsReporter
            ?: throw DependencyNotFoundException(ClassReferences.nameOf(AuthAnalyticsReporter::class.java))

        return typed
    }
}
