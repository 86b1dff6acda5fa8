/*
 * Resolves four scoped dependencies in a fixed order and bundles them into a new AuthDependencies
 * on each call. Every lookup follows the same steps: it logs a debug line, then searches
 * scope.instances for the first object that passes an is-check. If none is found, it runs the
 * factory keyed by that class and appends the result. A missing factory, or a factory result of
 * the wrong type, throws DependencyNotFoundException and skips the remaining lookups.
 */
package app.di

class AuthDependenciesProvider(val container: DiContainer) : Function0<AuthDependencies> {
    override fun invoke(): AuthDependencies {
        val message = "Запрошена зависимость с добавлением в контейнер - ${DataListener::class}"
        Logger2.logDebug("DI CONTAINER", message)
        val scope = container.scope
        // Берём уже созданный экземпляр, иначе создаём его фабрикой и сохраняем в контейнере
        var instance: Any? = scope.instances.firstOrNull { it is DataListener }
        // Example: on the first call instances holds no DataListener, so the factory runs and its
        // result is appended, and a second call finds that object and skips the factory.
        if (instance == null) {
            instance = scope.factories[DataListener::class]?.invoke()
                ?: throw DependencyNotFoundException(describeDependency(DataListener::class.java))
            scope.instances.add(instance)
        }
        val sharedPreferencesStorage = instance as? DataListener
            ?: throw DependencyNotFoundException(describeDependency(DataListener::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${AuthRamStorage::class}"
        )
        val scope2 = container.scope
        // The is-check also matches subclasses, so an AuthRamStorage subtype added earlier is
        // reused instead of calling the factory.
        var instance2: Any? = scope2.instances.firstOrNull { it is AuthRamStorage }
        if (instance2 == null) {
            instance2 = scope2.factories[AuthRamStorage::class]?.invoke()
                ?: throw DependencyNotFoundException(describeDependency(AuthRamStorage::class.java))
            scope2.instances.add(instance2)
        }
        val authRamStorage = instance2 as? AuthRamStorage
            ?: throw DependencyNotFoundException(describeDependency(AuthRamStorage::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${CoroutineScopes::class}"
        )
        val scope3 = container.scope
        var instance3: Any? = scope3.instances.firstOrNull { it is CoroutineScopes }
        if (instance3 == null) {
            instance3 = scope3.factories[CoroutineScopes::class]?.invoke()
                ?: throw DependencyNotFoundException(describeDependency(CoroutineScopes::class.java))
            scope3.instances.add(instance3)
        }
        // Cached hits always pass this cast because they were found by type, so only a factory
        // result of another type reaches the throw.
        val coroutineScopes = instance3 as? CoroutineScopes
            ?: throw DependencyNotFoundException(describeDependency(CoroutineScopes::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${AuthAnalyticsReporter::class}"
        )
        val scope4 = container.scope
        var instance4: Any? = scope4.instances.firstOrNull { it is AuthAnalyticsReporter }
        if (instance4 == null) {
            instance4 = scope4.factories[AuthAnalyticsReporter::class]?.invoke()
                ?: throw DependencyNotFoundException(describeDependency(AuthAnalyticsReporter::class.java))
            scope4.instances.add(instance4)
        }
        val authAnalytic = instance4 as? AuthAnalyticsReporter
            ?: throw DependencyNotFoundException(describeDependency(AuthAnalyticsReporter::class.java))

        // Instances resolved before a later failure stay in the scope, so a retry reuses them and
        // repeats only the lookups from the failed one onward.
        return AuthDependencies(sharedPreferencesStorage, authRamStorage, coroutineScopes, authAnalytic)
    }
}
