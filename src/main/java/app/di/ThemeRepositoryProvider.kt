/*
 * Returns an AuthAnalyticsSender from a container created by DiContainerFactory. The first
 * registered instance of that type is preferred. Otherwise the class-keyed provider creates one
 * and caches it in the registry's instance list.
 */
package app.di

internal object ThemeRepositoryProvider : () -> AuthAnalyticsSender {
    override fun invoke(): AuthAnalyticsSender {
        val container = DiContainerFactory.create()
            Logger2.logDebug(
                "DI CONTAINER",
                "Запрошена зависимость с добавлением в контейнер - ${AuthAnalyticsSender::class}"
            )
            // The provider is called only when no instance matches. If it is also absent,
            // DependencyNotFoundException names AuthAnalyticsSender.
            val dependency = container.registry.instances.find {
                it is AuthAnalyticsSender
            } ?: (container.registry.providers[AuthAnalyticsSender::class]?.invoke()
                ?: throw DependencyNotFoundException(
                    describe(
                        AuthAnalyticsSender::class.java
                    )
                )).also {
                container.registry.instances.add(
                    it
                )
            }
            // The safe cast throws the same exception if the resolved object is not an
            // AuthAnalyticsSender.
            return dependency as? AuthAnalyticsSender ?: throw DependencyNotFoundException(
                describe(
                    AuthAnalyticsSender::class.java
                )
            )
    }
}
