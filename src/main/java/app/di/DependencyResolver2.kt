/*
 * Builds a ConfigInitializer by resolving five dependencies from the container's service registry
 * in a fixed order and passing them to its constructor. Each lookup first reuses an object already
 * in the registry's instance list, matched by type. Otherwise it calls the factory registered
 * under that class and caches the result in the list, so later lookups of the same type get the
 * same object. A missing factory, a null factory result or a type mismatch raises
 * DependencyNotFoundException and stops the rest of the resolution.
 */
package app.di

internal class DependencyResolver2(private val container: DiContainer) : () -> ConfigInitializer {
    /**
     * The order matters for side effects: if a later lookup throws, instances created by earlier
     * factories stay cached in the registry.
     */
    override fun invoke(): ConfigInitializer {
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${CoroutineScopes::class}")
        val registry = container.serviceRegistry
        // The is check also matches subtypes, so the first cached object assignable to
        // CoroutineScopes is reused even if it came from a factory registered under another key.
        val instance1 = registry.instances.firstOrNull { it is CoroutineScopes }
            ?: run {
                val factory = registry.factories[CoroutineScopes::class]
                if (factory != null) {
                    // A factory that returns null is handled the same way as having no factory at
                    // all.
                    val new = factory() ?: throw DependencyNotFoundException(nameOf(CoroutineScopes::class))
                    // Adding to instances makes this object the answer for every later request of
                    // this type through the registry.
                    registry.instances.add(new)
                    new
                } else {
                    throw DependencyNotFoundException(nameOf(CoroutineScopes::class))
                }
            }
        // The safe cast can only fail on the factory branch, when the factory produced something
        // other than a CoroutineScopes; by then that object has already been added to instances.
        val coroutineScopes: CoroutineScopes = instance1 as? CoroutineScopes
            ?: throw DependencyNotFoundException(nameOf(CoroutineScopes::class))


        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${GeneralRamStorage::class}")
        val registry2 = container.serviceRegistry
        val instance2 = registry2.instances.firstOrNull { it is GeneralRamStorage }
            ?: run {
                val factory = registry2.factories[GeneralRamStorage::class]
                if (factory != null) {
                    val new = factory() ?: throw DependencyNotFoundException(nameOf(GeneralRamStorage::class))
                    registry2.instances.add(new)
                    new
                } else {
                    throw DependencyNotFoundException(nameOf(GeneralRamStorage::class))
                }
            }
        val generalRamStorage: GeneralRamStorage = instance2 as? GeneralRamStorage
            ?: throw DependencyNotFoundException(nameOf(GeneralRamStorage::class))


        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${ConfigProvider::class}")
        val registry3 = container.serviceRegistry
        val instance3 = registry3.instances.firstOrNull { it is ConfigProvider }
            ?: run {
                val factory = registry3.factories[ConfigProvider::class]
                if (factory != null) {
                    val new = factory() ?: throw DependencyNotFoundException(nameOf(ConfigProvider::class))
                    registry3.instances.add(new)
                    new
                } else {
                    throw DependencyNotFoundException(nameOf(ConfigProvider::class))
                }
            }
        val configProvider: ConfigProvider = instance3 as? ConfigProvider
            ?: throw DependencyNotFoundException(nameOf(ConfigProvider::class))


        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${ConfigDependencies::class}")
        val registry4 = container.serviceRegistry
        val instance4 = registry4.instances.firstOrNull { it is ConfigDependencies }
            ?: run {
                val factory = registry4.factories[ConfigDependencies::class]
                if (factory != null) {
                    val new = factory() ?: throw DependencyNotFoundException(nameOf(ConfigDependencies::class))
                    registry4.instances.add(new)
                    new
                } else {
                    throw DependencyNotFoundException(nameOf(ConfigDependencies::class))
                }
            }
        val configDependencies: ConfigDependencies = instance4 as? ConfigDependencies
            ?: throw DependencyNotFoundException(nameOf(ConfigDependencies::class))


        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${ConfigManager::class}")
        val registry5 = container.serviceRegistry
        val instance5 = registry5.instances.firstOrNull { it is ConfigManager }
            ?: run {
                val factory = registry5.factories[ConfigManager::class]
                if (factory != null) {
                    val new = factory() ?: throw DependencyNotFoundException(nameOf(ConfigManager::class))
                    registry5.instances.add(new)
                    new
                } else {
                    throw DependencyNotFoundException(nameOf(ConfigManager::class))
                }
            }
        val configManager: ConfigManager = instance5 as? ConfigManager
            ?: throw DependencyNotFoundException(nameOf(ConfigManager::class))
        // Parameter names differ from the resolved types: ConfigProvider feeds configRamStorage,
        // ConfigDependencies feeds loadConfigUseCase, and ConfigManager feeds checkConfigUseCase.
        return ConfigInitializer(
            coroutineScopes = coroutineScopes,
            generalRamStorage = generalRamStorage,
            configRamStorage = configProvider,
            loadConfigUseCase = configDependencies,
            checkConfigUseCase = configManager
        )
    }
}
