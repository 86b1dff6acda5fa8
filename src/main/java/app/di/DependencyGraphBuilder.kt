/*
 * Assembles an ElkUseCases object from fourteen dependencies held in a DiContainer's registry.
 * Each call resolves them one at a time, always by the same steps. It logs a debug message, looks
 * for a matching object among the registry's instances, and otherwise runs the factory registered
 * under that exact class and appends its result to the instances. A dependency with neither a
 * matching instance nor a factory stops the build with DependencyNotFoundException, so ElkUseCases
 * is constructed only once all fourteen resolve. The registry's instance list is what the steps
 * share: whatever one resolution appends, a later one can find.
 */
package app.di

/**
 * Because the class implements the function type () -> ElkUseCases, the builder can be passed
 * wherever a plain provider lambda is expected, and calling it runs invoke. The container is only
 * read through getRegistry(), which is called afresh for every dependency.
 */
public class DependencyGraphBuilder(
    private val container: DiContainer,
) : () -> ElkUseCases {

    /**
     * Factory results are appended to the instances list. A first call may therefore run up to
     * fourteen factories, while a later call against the same registry contents finds the cached
     * objects and wraps them in a new ElkUseCases. If any step throws, the dependencies resolved
     * before it stay cached and the remaining ones are not attempted.
     */
    override fun invoke(): ElkUseCases = run {

    // Each dependency is taken from the cached instances, or built by its registered factory and cached.
    val screen = run {
// The log line comes before the lookup, so it is written on every request, whether the object is
// cached or not. Its text names the class being requested.
Logger2.logDebug(tag = "DI CONTAINER", message = "Запрошена зависимость с добавлением в контейнер - ${ScreenDependencies::class}")
// The instance search uses an is-check, so the first object in list order that is a
// ScreenDependencies or any subtype of it is returned. The factory map, by contrast, is keyed by
// the exact KClass. Example: with an empty instance list and a registered factory, find yields
// null, the factory runs and its result is appended. The next request finds that object and skips
// the factory.
container.getRegistry().let { reg ->
            reg.getInstances().find { it is ScreenDependencies } as? ScreenDependencies
                ?: (reg.getFactories()[ScreenDependencies::class]?.invoke() ?: throw DependencyNotFoundException(ClassReferences.nameOf(ScreenDependencies::class.java))).also {
                    // Both a missing factory and a factory that returns null reach the throw
                    // before this point. The also block passes the factory result through
                    // unchanged, so the same object becomes the cached instance and the value of
                    // this block. The outer as? then checks that this value really is a
                    // ScreenDependencies and throws the same exception if it is not.
                    reg.getInstances().add(it)
                }
        } as? ScreenDependencies ?: throw DependencyNotFoundException(ClassReferences.nameOf(ScreenDependencies::class.java))
}


    // This resolves after screen. If it fails, screen stays cached and nothing below is attempted.
    val elkServices = run {
Logger2.logDebug(tag = "DI CONTAINER", message = "Запрошена зависимость с добавлением в контейнер - ${ElkServices::class}")
container.getRegistry().let { reg ->
            reg.getInstances().find { it is ElkServices } as? ElkServices
                ?: (reg.getFactories()[ElkServices::class]?.invoke() ?: throw DependencyNotFoundException(ClassReferences.nameOf(ElkServices::class.java))).also {
                    reg.getInstances().add(it)
                }
        } as? ElkServices ?: throw DependencyNotFoundException(ClassReferences.nameOf(ElkServices::class.java))
}


    val storageBundle = run {
Logger2.logDebug(tag = "DI CONTAINER", message = "Запрошена зависимость с добавлением в контейнер - ${StorageBundle::class}")
container.getRegistry().let { reg ->
            reg.getInstances().find { it is StorageBundle } as? StorageBundle
                ?: (reg.getFactories()[StorageBundle::class]?.invoke() ?: throw DependencyNotFoundException(ClassReferences.nameOf(StorageBundle::class.java))).also {
                    reg.getInstances().add(it)
                }
        } as? StorageBundle ?: throw DependencyNotFoundException(ClassReferences.nameOf(StorageBundle::class.java))
}


    val storageHolder = run {
Logger2.logDebug(tag = "DI CONTAINER", message = "Запрошена зависимость с добавлением в контейнер - ${StorageHolder::class}")
container.getRegistry().let { reg ->
            reg.getInstances().find { it is StorageHolder } as? StorageHolder
                ?: (reg.getFactories()[StorageHolder::class]?.invoke() ?: throw DependencyNotFoundException(ClassReferences.nameOf(StorageHolder::class.java))).also {
                    reg.getInstances().add(it)
                }
        } as? StorageHolder ?: throw DependencyNotFoundException(ClassReferences.nameOf(StorageHolder::class.java))
}


    // UiRamStorageHolder5 and the other numbered holders are looked up as separate classes, each
    // with its own factory key. One cached object can answer for another only through the
    // is-check, when it is a subtype of the requested class.
    val uiRamStorageHolder5 = run {
Logger2.logDebug(tag = "DI CONTAINER", message = "Запрошена зависимость с добавлением в контейнер - ${UiRamStorageHolder5::class}")
container.getRegistry().let { reg ->
            reg.getInstances().find { it is UiRamStorageHolder5 } as? UiRamStorageHolder5
                ?: (reg.getFactories()[UiRamStorageHolder5::class]?.invoke() ?: throw DependencyNotFoundException(ClassReferences.nameOf(UiRamStorageHolder5::class.java))).also {
                    reg.getInstances().add(it)
                }
        } as? UiRamStorageHolder5 ?: throw DependencyNotFoundException(ClassReferences.nameOf(UiRamStorageHolder5::class.java))
}


    val uiRamStorageHolder2 = run {
Logger2.logDebug(tag = "DI CONTAINER", message = "Запрошена зависимость с добавлением в контейнер - ${UiRamStorageHolder2::class}")
container.getRegistry().let { reg ->
            reg.getInstances().find { it is UiRamStorageHolder2 } as? UiRamStorageHolder2
                ?: (reg.getFactories()[UiRamStorageHolder2::class]?.invoke() ?: throw DependencyNotFoundException(ClassReferences.nameOf(UiRamStorageHolder2::class.java))).also {
                    reg.getInstances().add(it)
                }
        } as? UiRamStorageHolder2 ?: throw DependencyNotFoundException(ClassReferences.nameOf(UiRamStorageHolder2::class.java))
}


    val elkEventObserverHolder = run {
Logger2.logDebug(tag = "DI CONTAINER", message = "Запрошена зависимость с добавлением в контейнер - ${ElkEventObserverHolder::class}")
container.getRegistry().let { reg ->
            reg.getInstances().find { it is ElkEventObserverHolder } as? ElkEventObserverHolder
                ?: (reg.getFactories()[ElkEventObserverHolder::class]?.invoke() ?: throw DependencyNotFoundException(ClassReferences.nameOf(ElkEventObserverHolder::class.java))).also {
                    reg.getInstances().add(it)
                }
        } as? ElkEventObserverHolder ?: throw DependencyNotFoundException(ClassReferences.nameOf(ElkEventObserverHolder::class.java))
}


    val uiRamStorageHolder3 = run {
Logger2.logDebug(tag = "DI CONTAINER", message = "Запрошена зависимость с добавлением в контейнер - ${UiRamStorageHolder3::class}")
container.getRegistry().let { reg ->
            reg.getInstances().find { it is UiRamStorageHolder3 } as? UiRamStorageHolder3
                ?: (reg.getFactories()[UiRamStorageHolder3::class]?.invoke() ?: throw DependencyNotFoundException(ClassReferences.nameOf(UiRamStorageHolder3::class.java))).also {
                    reg.getInstances().add(it)
                }
        } as? UiRamStorageHolder3 ?: throw DependencyNotFoundException(ClassReferences.nameOf(UiRamStorageHolder3::class.java))
}


    val uiRamStorageHolder = run {
Logger2.logDebug(tag = "DI CONTAINER", message = "Запрошена зависимость с добавлением в контейнер - ${UiRamStorageHolder::class}")
container.getRegistry().let { reg ->
            reg.getInstances().find { it is UiRamStorageHolder } as? UiRamStorageHolder
                ?: (reg.getFactories()[UiRamStorageHolder::class]?.invoke() ?: throw DependencyNotFoundException(ClassReferences.nameOf(UiRamStorageHolder::class.java))).also {
                    reg.getInstances().add(it)
                }
        } as? UiRamStorageHolder ?: throw DependencyNotFoundException(ClassReferences.nameOf(UiRamStorageHolder::class.java))
}


    val uiStorageHolder = run {
Logger2.logDebug(tag = "DI CONTAINER", message = "Запрошена зависимость с добавлением в контейнер - ${UiStorageHolder::class}")
container.getRegistry().let { reg ->
            reg.getInstances().find { it is UiStorageHolder } as? UiStorageHolder
                ?: (reg.getFactories()[UiStorageHolder::class]?.invoke() ?: throw DependencyNotFoundException(ClassReferences.nameOf(UiStorageHolder::class.java))).also {
                    reg.getInstances().add(it)
                }
        } as? UiStorageHolder ?: throw DependencyNotFoundException(ClassReferences.nameOf(UiStorageHolder::class.java))
}


    val uiRamStorageHolder4 = run {
Logger2.logDebug(tag = "DI CONTAINER", message = "Запрошена зависимость с добавлением в контейнер - ${UiRamStorageHolder4::class}")
container.getRegistry().let { reg ->
            reg.getInstances().find { it is UiRamStorageHolder4 } as? UiRamStorageHolder4
                ?: (reg.getFactories()[UiRamStorageHolder4::class]?.invoke() ?: throw DependencyNotFoundException(ClassReferences.nameOf(UiRamStorageHolder4::class.java))).also {
                    reg.getInstances().add(it)
                }
        } as? UiRamStorageHolder4 ?: throw DependencyNotFoundException(ClassReferences.nameOf(UiRamStorageHolder4::class.java))
}


    val storageBundle2 = run {
Logger2.logDebug(tag = "DI CONTAINER", message = "Запрошена зависимость с добавлением в контейнер - ${StorageBundle2::class}")
container.getRegistry().let { reg ->
            reg.getInstances().find { it is StorageBundle2 } as? StorageBundle2
                ?: (reg.getFactories()[StorageBundle2::class]?.invoke() ?: throw DependencyNotFoundException(ClassReferences.nameOf(StorageBundle2::class.java))).also {
                    reg.getInstances().add(it)
                }
        } as? StorageBundle2 ?: throw DependencyNotFoundException(ClassReferences.nameOf(StorageBundle2::class.java))
}


    val screenStateHolder = run {
Logger2.logDebug(tag = "DI CONTAINER", message = "Запрошена зависимость с добавлением в контейнер - ${ScreenStateHolder::class}")
container.getRegistry().let { reg ->
            reg.getInstances().find { it is ScreenStateHolder } as? ScreenStateHolder
                ?: (reg.getFactories()[ScreenStateHolder::class]?.invoke() ?: throw DependencyNotFoundException(ClassReferences.nameOf(ScreenStateHolder::class.java))).also {
                    reg.getInstances().add(it)
                }
        } as? ScreenStateHolder ?: throw DependencyNotFoundException(ClassReferences.nameOf(ScreenStateHolder::class.java))
}


    val analyticHolder = run {
Logger2.logDebug(tag = "DI CONTAINER", message = "Запрошена зависимость с добавлением в контейнер - ${AnalyticHolder::class}")
container.getRegistry().let { reg ->
            reg.getInstances().find { it is AnalyticHolder } as? AnalyticHolder
                ?: (reg.getFactories()[AnalyticHolder::class]?.invoke() ?: throw DependencyNotFoundException(ClassReferences.nameOf(AnalyticHolder::class.java))).also {
                    reg.getInstances().add(it)
                }
        } as? AnalyticHolder ?: throw DependencyNotFoundException(ClassReferences.nameOf(AnalyticHolder::class.java))
}


        // ElkUseCases is constructed only after every block above has returned a value. The
        // constructor slots are fixed by the variable names passed here, not by the order in which
        // the blocks ran.
        ElkUseCases(
            screen,
            elkServices,
            storageBundle,
            storageHolder,
            uiRamStorageHolder5,
            uiRamStorageHolder2,
            elkEventObserverHolder,
            uiRamStorageHolder3,
            uiRamStorageHolder,
            uiStorageHolder,
            uiRamStorageHolder4,
            storageBundle2,
            screenStateHolder,
            analyticHolder,
        )
    }
}
