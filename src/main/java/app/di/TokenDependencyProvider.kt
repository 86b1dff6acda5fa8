/*
 * Builds a TokenViewModel from three container singletons, resolved in this order: RamStorage,
 * UiRamStorage, then AppTokenInteractor. Each one is fetched the same way: a warning is logged, an
 * instance cached in the container storage is reused, and otherwise the registered factory runs
 * and its result is cached. The view model is new on each call, while its dependencies are shared
 * with any other provider that uses the same container.
 */
package app.di

class TokenDependencyProvider(private val container: DiContainer): () -> TokenViewModel {
    override fun invoke(): TokenViewModel {
        Logger2.logWarning("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${RamStorage::class}")
        // reuse a cached instance, else build it from the registered factory and cache it
        val storage = container.storage
        // The is-check also matches subclasses, so any cached RamStorage subtype satisfies the
        // lookup.
        var instance: Any? = storage.instances.firstOrNull { it is RamStorage }
        if (instance == null) {
            // A missing factory throws before anything is added for this type, but dependencies
            // resolved earlier in the same call stay cached.
            instance = storage.factories[RamStorage::class]?.invoke()
                ?: throw DependencyNotFoundException(ClassReferences.nameOf(RamStorage::class.java))
            storage.instances.add(instance)
        }

        val typed: RamStorage = instance as? RamStorage
            ?: throw DependencyNotFoundException(ClassReferences.nameOf(RamStorage::class.java))

        val ramStorage = typed
        Logger2.logWarning("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${UiRamStorage::class}")
        val storage2 = container.storage
        var instance2: Any? = storage2.instances.firstOrNull { it is UiRamStorage }
        if (instance2 == null) {
            instance2 = storage2.factories[UiRamStorage::class]?.invoke()
                ?: throw DependencyNotFoundException(ClassReferences.nameOf(UiRamStorage::class.java))
            storage2.instances.add(instance2)
        }

        val typed2: UiRamStorage = instance2 as? UiRamStorage
            ?: throw DependencyNotFoundException(ClassReferences.nameOf(UiRamStorage::class.java))

        val uiRamStorage = typed2
        Logger2.logWarning("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${AppTokenInteractor::class}")
        val storage3 = container.storage
        var instance3: Any? = storage3.instances.firstOrNull { it is AppTokenInteractor }
        if (instance3 == null) {
            instance3 = storage3.factories[AppTokenInteractor::class]?.invoke()
                ?: throw DependencyNotFoundException(ClassReferences.nameOf(AppTokenInteractor::class.java))
            storage3.instances.add(instance3)
        }

        val typed3: AppTokenInteractor = instance3 as? AppTokenInteractor
            ?: throw DependencyNotFoundException(ClassReferences.nameOf(AppTokenInteractor::class.java))

        val appTokenInteractor = typed3
        // The arguments are positional, so their order must match the TokenViewModel constructor:
        // RAM storage, UI storage, interactor.
        return TokenViewModel(ramStorage, uiRamStorage, appTokenInteractor)
    }
}
