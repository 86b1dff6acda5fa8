/*
 * Builds an AnalyticsHolder from an AnalyticsTracker2 and a GeneralRamStorage taken from the given
 * container's service registry. Each dependency is first searched for among the registry's cached
 * instances, and only if none matches is it built by the factory registered under its class, then
 * added to the instances list so later lookups reuse it. A missing factory throws
 * DependencyNotFoundException. The tracker is resolved before the storage, so a failure on the
 * tracker stops before the storage is looked up or created.
 */
package app.di

class DependencyPairResolver(
    private val container: DiContainer
) : () -> AnalyticsHolder {
    override fun invoke(): AnalyticsHolder {
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${AnalyticsTracker2::class}")
        var tmp1: AnalyticsTracker2? = null
        // The first cached instance that is an AnalyticsTracker2, subtypes included, wins; the
        // labeled return ends the scan, not invoke().
        run loop@{
            DiContainer.serviceRegistry(container).getInstances().forEach {
                if (it is AnalyticsTracker2) {
                    tmp1 = it
                    return@loop
                }
            }
        }
        // Reached only when the scan found nothing; the created object is added to the instances
        // so the next call finds it in the scan instead of building another.
        if (tmp1 == null) {
            val registratorTmp1 =
                DiContainer.serviceRegistry(container).getFactories()[AnalyticsTracker2::class]
                        as (() -> AnalyticsTracker2)?
            tmp1 = registratorTmp1?.invoke()
            // Throws when no factory is registered under exactly this class key.
            tmp1 ?: throw DependencyNotFoundException(ClassReferences.name(AnalyticsTracker2::class.java))
            DiContainer.serviceRegistry(container).getInstances().add(tmp1!!)
        }

        val result1 = tmp1 as? AnalyticsTracker2
        val resultFinal1 = result1 ?: throw DependencyNotFoundException(ClassReferences.name(AnalyticsTracker2::class.java))

        // The storage goes through the same scan, create and cache steps, against the same
        // registry.
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${GeneralRamStorage::class}")
        var tmp2: GeneralRamStorage? = null
        run loop@{
            DiContainer.serviceRegistry(container).getInstances().forEach {
                if (it is GeneralRamStorage) {
                    tmp2 = it
                    return@loop
                }
            }
        }
        if (tmp2 == null) {
            val registratorTmp2 =
                DiContainer.serviceRegistry(container).getFactories()[GeneralRamStorage::class]
                        as (() -> GeneralRamStorage)?
            tmp2 = registratorTmp2?.invoke()
            tmp2 ?: throw DependencyNotFoundException(ClassReferences.name(GeneralRamStorage::class.java))
            DiContainer.serviceRegistry(container).getInstances().add(tmp2!!)
        }

        val result2 = tmp2 as? GeneralRamStorage
        val resultFinal2 = result2 ?: throw DependencyNotFoundException(ClassReferences.name(GeneralRamStorage::class.java))

        // Argument order is tracker first, storage second.
        return AnalyticsHolder(resultFinal1, resultFinal2)
    }
}
