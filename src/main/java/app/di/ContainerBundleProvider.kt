/*
 * Builds an AppTokenDependencies bundle from four services taken from the DI container's registry,
 * in a fixed order: AppTokenHolder, AppTokenStorage2, RamStorage, CoroutineScopes. Each lookup
 * follows the same pattern, with a debug log line before it. A lookup throws
 * DependencyNotFoundException when no instance is registered and no factory exists, or when the
 * factory yields an object of another type. After such a throw the later lookups do not run, but
 * instances already created stay registered. Because factory results join the shared instance
 * list, repeated invocations reuse them.
 */
package app.di


internal class ContainerBundleProvider(private val container: DiContainer) :
    Function0<AppTokenDependencies> {
    override fun invoke(): AppTokenDependencies {
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${AppTokenHolder::class}")
        // Reuse a registered instance, or create one from its factory and register it
        val reg = container.registry
        // Instances are matched by an is-check, while factories are looked up by the exact
        // AppTokenHolder class key. When both miss, the elvis chain yields null and the next line
        // throws.
        val holderInstance = reg.instances.firstOrNull { it is AppTokenHolder } ?: reg.factories[AppTokenHolder::class]?.invoke()?.also { reg.instances.add(it) }
        val appTokenHolder = holderInstance as? AppTokenHolder ?: throw DependencyNotFoundException(className(AppTokenHolder::class.java))
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${AppTokenStorage2::class}")
        val resourceReg = container.registry
        val resourceInstance = resourceReg.instances.firstOrNull { it is AppTokenStorage2 } ?: resourceReg.factories[AppTokenStorage2::class]?.invoke()?.also { resourceReg.instances.add(it) }
        // Each lookup matches with an is-check, so the first registered instance of AppTokenStorage2
        // or any subtype is returned.
        val catheterManager = resourceInstance as? AppTokenStorage2 ?: throw DependencyNotFoundException(className(AppTokenStorage2::class.java))
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${RamStorage::class}")
        val storageReg = container.registry
        val storageInstance = storageReg.instances.firstOrNull { it is RamStorage } ?: storageReg.factories[RamStorage::class]?.invoke()?.also { storageReg.instances.add(it) }
        val ramStorage = storageInstance as? RamStorage ?: throw DependencyNotFoundException(className(RamStorage::class.java))
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${CoroutineScopes::class}")
        val scopesReg = container.registry
        val scopesInstance = scopesReg.instances.firstOrNull { it is CoroutineScopes } ?: scopesReg.factories[CoroutineScopes::class]?.invoke()?.also { scopesReg.instances.add(it) }
        val coroutineScopes = scopesInstance as? CoroutineScopes ?: throw DependencyNotFoundException(className(CoroutineScopes::class.java))
        // The constructor arguments follow the lookup order, so the second argument is the
        // AppTokenStorage2 instance.
        return AppTokenDependencies(appTokenHolder, catheterManager, ramStorage, coroutineScopes)
    }
}
