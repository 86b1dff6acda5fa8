/*
 * Resolves the three objects a screen needs from a DiContainer's registry and bundles them into
 * ScreenDependencies. The class is itself a no-argument function, so holders call it directly to
 * get a new bundle each time. Every dependency is resolved the same way: an already registered
 * instance of the type wins; otherwise the factory keyed by the type's class runs, and its result
 * joins the instances list so later calls reuse it. A missing factory or a null result throws
 * DependencyNotFoundException.
 */
package app.di

internal class DependencyLookup(
    private val container: DiContainer
): ()->ScreenDependencies{
    // Each dependency is taken from the registered instances or created by its factory and cached.
    override fun invoke(): ScreenDependencies {
        Logger2.logDebug("DI CONTAINER"
            ,"Запрошена зависимость с добавлением в контейнер - ${CoroutineScopes::class}")
        // The safe cast inside firstNotNullOfOrNull matches the earliest list entry of this type
        // or a subtype, so list order decides between several matches.
        val scope = (container.registry.instances.firstNotNullOfOrNull { it as? CoroutineScopes }
            ?:(container.registry.factories[CoroutineScopes::class]
                ?.let {
                    // Factories are stored untyped, so this cast only fixes the call shape; the
                    // outer as? below checks the result type.
                    val factory: (() -> Any?) =it as (() -> Any?)
                    factory()
                })
                ?.also {
                    container.registry.instances.add(it)
                }
                ?: throw DependencyNotFoundException(dependencyName(CoroutineScopes::class.java))) as? CoroutineScopes
                ?: throw DependencyNotFoundException(dependencyName(CoroutineScopes::class.java))

        Logger2.logDebug("DI CONTAINER"
            ,"Запрошена зависимость с добавлением в контейнер - ${ElkRepository::class}")
        val elkClient = (container.registry.instances.firstNotNullOfOrNull { it as? ElkRepository }
            ?:(container.registry.factories[ElkRepository::class]
                ?.let {
                    val factory: (() -> Any?) =it as (() -> Any?)
                    factory()
                })
                ?.also {
                    container.registry.instances.add(it)
                }
                ?: throw DependencyNotFoundException(dependencyName(ElkRepository::class.java))) as? ElkRepository
                ?: throw DependencyNotFoundException(dependencyName(ElkRepository::class.java))

        Logger2.logDebug("DI CONTAINER"
            ,"Запрошена зависимость с добавлением в контейнер - ${UiRamStorage::class}")
        val uiRamStorage = (container.registry.instances.firstNotNullOfOrNull { it as? UiRamStorage }
            ?:(container.registry.factories[UiRamStorage::class]
                ?.let {
                    val factory: (() -> Any?) =it as (() -> Any?)
                    factory()
                })
                ?.also {
                    container.registry.instances.add(it)
                }
                ?: throw DependencyNotFoundException(dependencyName(UiRamStorage::class.java))) as? UiRamStorage
                ?: throw DependencyNotFoundException(dependencyName(UiRamStorage::class.java))

        // The three lookups run in this order, so if a later one throws, objects made by earlier
        // factories stay cached in the container.
        return ScreenDependencies(scope,elkClient,uiRamStorage)
    }


}
