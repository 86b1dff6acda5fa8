/*
 * Builds an AuthInteractorImpl from six dependencies pulled out of the given container's service
 * registry: AuthRamStorage, GeneralRamStorage, SidUriCreator, ConfigInitializer,
 * AppTokenInteractor and AuthAnalyticsReporter, in that order. Each one is first searched for
 * among the registry's cached instances; if none matches, the factory registered under its class
 * builds it and the result is appended to the instances so later resolutions share it. Because the
 * lookups run one after another, a factory called for a later dependency runs after every earlier
 * one has already been cached. A missing factory throws DependencyNotFoundException, and
 * dependencies resolved before the failure stay cached.
 */
package app.di

class DependencySetResolver(
    private val container: DiContainer
) : () -> AuthInteractorImpl {
    override fun invoke(): AuthInteractorImpl {
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${AuthRamStorage::class}")
        var tmp1: AuthRamStorage? = null
        run loop@{
            // The first instance that is an AuthRamStorage, subclasses included, is taken; the
            // labeled return only leaves the scan.
            DiContainer.serviceRegistry(container).getInstances().forEach {
                if (it is AuthRamStorage) {
                    tmp1 = it
                    return@loop
                }
            }
        }
        // Only on a miss is the factory called, so an existing instance is never replaced; the new
        // object is cached right after creation.
        if (tmp1 == null) {
            val registratorTmp1 =
                DiContainer.serviceRegistry(container).getFactories()[AuthRamStorage::class]
                        as (() -> AuthRamStorage)?
            tmp1 = registratorTmp1?.invoke()
            // Thrown when no factory is registered under the AuthRamStorage class key; nothing is
            // added to the instances in that case.
            tmp1 ?: throw DependencyNotFoundException(ClassReferences.name(AuthRamStorage::class.java))
            DiContainer.serviceRegistry(container).getInstances().add(tmp1!!)
        }

        // After a successful scan or factory call this value is non-null, so this throw is reached
        // only if neither produced an object.
        val result1 = tmp1 as? AuthRamStorage
        val resultFinal1 = result1 ?: throw DependencyNotFoundException(ClassReferences.name(AuthRamStorage::class.java))

        // Second dependency, resolved the same way; if it fails, the AuthRamStorage cached above
        // remains in the registry.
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

        // Third dependency; any SidUriCreator already cached, including one added by an earlier
        // factory in this method, is reused.
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${SidUriCreator::class}")
        var tmp3: SidUriCreator? = null
        run loop@{
            DiContainer.serviceRegistry(container).getInstances().forEach {
                if (it is SidUriCreator) {
                    tmp3 = it
                    return@loop
                }
            }
        }
        if (tmp3 == null) {
            val registratorTmp3 =
                DiContainer.serviceRegistry(container).getFactories()[SidUriCreator::class]
                        as (() -> SidUriCreator)?
            tmp3 = registratorTmp3?.invoke()
            tmp3 ?: throw DependencyNotFoundException(ClassReferences.name(SidUriCreator::class.java))
            DiContainer.serviceRegistry(container).getInstances().add(tmp3!!)
        }

        val result3 = tmp3 as? SidUriCreator
        val resultFinal3 = result3 ?: throw DependencyNotFoundException(ClassReferences.name(SidUriCreator::class.java))

        // Fourth dependency; its factory, if called, runs after the three dependencies above are
        // cached.
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${ConfigInitializer::class}")
        var tmp4: ConfigInitializer? = null
        run loop@{
            DiContainer.serviceRegistry(container).getInstances().forEach {
                if (it is ConfigInitializer) {
                    tmp4 = it
                    return@loop
                }
            }
        }
        if (tmp4 == null) {
            val registratorTmp4 =
                DiContainer.serviceRegistry(container).getFactories()[ConfigInitializer::class]
                        as (() -> ConfigInitializer)?
            tmp4 = registratorTmp4?.invoke()
            tmp4 ?: throw DependencyNotFoundException(ClassReferences.name(ConfigInitializer::class.java))
            DiContainer.serviceRegistry(container).getInstances().add(tmp4!!)
        }

        val result4 = tmp4 as? ConfigInitializer
        val resultFinal4 = result4 ?: throw DependencyNotFoundException(ClassReferences.name(ConfigInitializer::class.java))

        // Fifth dependency, resolved with the same scan, factory and cache steps.
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${AppTokenInteractor::class}")
        var tmp5: AppTokenInteractor? = null
        run loop@{
            DiContainer.serviceRegistry(container).getInstances().forEach {
                if (it is AppTokenInteractor) {
                    tmp5 = it
                    return@loop
                }
            }
        }
        if (tmp5 == null) {
            val registratorTmp5 =
                DiContainer.serviceRegistry(container).getFactories()[AppTokenInteractor::class]
                        as (() -> AppTokenInteractor)?
            tmp5 = registratorTmp5?.invoke()
            tmp5 ?: throw DependencyNotFoundException(ClassReferences.name(AppTokenInteractor::class.java))
            DiContainer.serviceRegistry(container).getInstances().add(tmp5!!)
        }

        val result5 = tmp5 as? AppTokenInteractor
        val resultFinal5 = result5 ?: throw DependencyNotFoundException(ClassReferences.name(AppTokenInteractor::class.java))

        // Last dependency; a failure here still leaves the five above cached for the next call.
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${AuthAnalyticsReporter::class}")
        var tmp6: AuthAnalyticsReporter? = null
        run loop@{
            DiContainer.serviceRegistry(container).getInstances().forEach {
                if (it is AuthAnalyticsReporter) {
                    tmp6 = it
                    return@loop
                }
            }
        }
        if (tmp6 == null) {
            val registratorTmp6 =
                DiContainer.serviceRegistry(container).getFactories()[AuthAnalyticsReporter::class]
                        as (() -> AuthAnalyticsReporter)?
            tmp6 = registratorTmp6?.invoke()
            tmp6 ?: throw DependencyNotFoundException(ClassReferences.name(AuthAnalyticsReporter::class.java))
            DiContainer.serviceRegistry(container).getInstances().add(tmp6!!)
        }

        val result6 = tmp6 as? AuthAnalyticsReporter
        val resultFinal6 = result6 ?: throw DependencyNotFoundException(ClassReferences.name(AuthAnalyticsReporter::class.java))

        // Constructor arguments follow the resolution order, first to sixth.
        return AuthInteractorImpl(resultFinal1, resultFinal2, resultFinal3, resultFinal4, resultFinal5, resultFinal6)
    }
}
