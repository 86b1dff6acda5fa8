/*
 * Builds an AuthAnalyticsHolder when invoked by resolving three services from the container. A
 * debug line naming each class is logged before its lookup. The tracker, general RAM storage and
 * auth RAM storage are resolved in that fixed order.
 */
package app.di

internal class DependencyTripleFactory(val container: DiContainer) : () -> AuthAnalyticsHolder {
    override fun invoke(): AuthAnalyticsHolder {
        Logger2.logDebug("DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${AnalyticsTracker2::class}")
        val analyticsTracker = container.resolve(AnalyticsTracker2::class)
        Logger2.logDebug("DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${GeneralRamStorage::class}")
        val generalRamStorage = container.resolve(GeneralRamStorage::class)
        Logger2.logDebug("DI CONTAINER",
            "Запрошена зависимость с добавлением в контейнер - ${AuthRamStorage::class}")
        // This value is the AuthRamStorage instance and is passed on as authRamStorage.
        val dependencyB = container.resolve(AuthRamStorage::class)
        return AuthAnalyticsHolder(
            analyticCollector = analyticsTracker,
            generalRamStorage = generalRamStorage,
            authRamStorage = dependencyB,
        )
    }
}
