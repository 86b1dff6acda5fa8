/*
 * Resolves the scoped SidAuthFeatures and wraps it in a new AuthFeaturesHolder2 on each call. The
 * features object is first looked up in scope.instances, and it is created through its registered
 * factory and cached only when it is absent.
 */
package app.di

class AuthInteractorWrapperProvider(val container: DiContainer) : Function0<AuthFeaturesHolder2> {
    override fun invoke(): AuthFeaturesHolder2 {
        val message = "Запрошена зависимость с добавлением в контейнер - ${SidAuthFeatures::class}"
        Logger2.logDebug("DI CONTAINER", message)
        val scope = container.scope
        // Берём уже созданный экземпляр, иначе создаём его фабрикой и сохраняем в контейнере
        var instance: Any? = scope.instances.firstOrNull { it is SidAuthFeatures }
        if (instance == null) {
            instance = scope.factories[SidAuthFeatures::class]?.invoke()
                ?: throw DependencyNotFoundException(describeDependency(SidAuthFeatures::class.java))
            scope.instances.add(instance)
        }
        val features = instance as? SidAuthFeatures
            ?: throw DependencyNotFoundException(describeDependency(SidAuthFeatures::class.java))
        // Repeated calls return distinct holders that wrap the same cached features object, as
        // long as the scope's instances are unchanged.
        return AuthFeaturesHolder2(features)
    }
}
