package app.di

@Suppress("unused")
object ResolveAuthReporterDependencyAction : Function0<AuthReporterDependency> {
    override fun invoke(): AuthReporterDependency {
        val container = DiContainerFactory.create()
        Logger.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - " + AuthReporterDependency::class)
        val registry = container.registry
        val instance = registry.instances
            .firstOrNull { it is AuthReporterDependency } ?: run {
            val factory = registry.factories[AuthReporterDependency::class] as Function0<*>?
            val newInstance = factory?.invoke()
                ?: throw DependencyNotFoundException(nameOf(AuthReporterDependency::class.java))
            // Adding the instance makes every later lookup return the same object.
            registry.instances.add(newInstance)
            newInstance
        }
        // A cached object of another type fails here rather than being returned.
        return instance as? AuthReporterDependency
            ?: throw DependencyNotFoundException(nameOf(AuthReporterDependency::class.java))
    }
}
