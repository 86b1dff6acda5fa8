/*
 * Builds an AuthAnalyticsReporter from an analytics tracker, a general RAM storage and an auth RAM
 * storage taken from the injected container. Each dependency is first looked up in the registry's
 * instance list and is only created through its class-keyed factory when absent, so repeated
 * invocations reuse the same objects as long as the container keeps them.
 */
package app.di

internal class ResolveThreeServicesAction(
    val container: DiContainer,
) : Function0<AuthAnalyticsReporter> {
    /**
     * Resolves AnalyticsTracker2, GeneralRamStorage and AuthRamStorage in that order; any
     * missing factory aborts with DependencyNotFoundException.
     */
    override fun invoke(): AuthAnalyticsReporter {
        // 1) AnalyticsTracker2
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - " + AnalyticsTracker2::class)
        val regA = container.registry
        // firstOrNull returns the earliest match, so if the list holds two AnalyticsTracker2
        // objects, the one added first is used.
        val instA = regA.instances
            .firstOrNull { it is AnalyticsTracker2 } ?: run {
            // A registered entry that is not a Function0 makes this cast throw ClassCastException
            // rather than DependencyNotFoundException.
            val factory = regA.factories[AnalyticsTracker2::class] as Function0<*>?
            val newA = factory?.invoke()
                ?: throw DependencyNotFoundException(nameOf(AnalyticsTracker2::class.java))
            // Appending here caches the new object; for example, a second invoke on the same
            // container finds it at step one and skips the factory.
            regA.instances.add(newA)
            newA
        }
        val anal = instA as? AnalyticsTracker2
            ?: throw DependencyNotFoundException(nameOf(AnalyticsTracker2::class.java))

        // 2) GeneralRamStorage
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - " + GeneralRamStorage::class)
        val regG = container.registry
        val instG = regG.instances
            .firstOrNull { it is GeneralRamStorage } ?: run {
            val factory = regG.factories[GeneralRamStorage::class] as Function0<*>?
            val newG = factory?.invoke()
                ?: throw DependencyNotFoundException(nameOf(GeneralRamStorage::class.java))
            regG.instances.add(newG)
            newG
        }
        val session = instG as? GeneralRamStorage
            ?: throw DependencyNotFoundException(nameOf(GeneralRamStorage::class.java))

        // 3) AuthRamStorage
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - " + AuthRamStorage::class)
        val regB = container.registry
        val instB = regB.instances
            .firstOrNull { it is AuthRamStorage } ?: run {
            val factory = regB.factories[AuthRamStorage::class] as Function0<*>?
            val newB = factory?.invoke()
                ?: throw DependencyNotFoundException(nameOf(AuthRamStorage::class.java))
            regB.instances.add(newB)
            newB
        }
        val reporterDependency = instB as? AuthRamStorage
            ?: throw DependencyNotFoundException(nameOf(AuthRamStorage::class.java))

        return AuthAnalyticsReporter(anal, session, reporterDependency)
    }
}
