/*
 * Supplies a SingleViewModel built around the AppTokenStorage from the DI container's registry. An
 * already registered instance of that type or a subtype is used first. Otherwise the class-keyed
 * factory runs and its result is registered. If neither exists, DependencyNotFoundException is
 * thrown.
 */
package app.di


internal class ContainerSingleProvider(private val container: DiContainer) : Function0<SingleViewModel> {
    override fun invoke(): SingleViewModel {
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${AppTokenStorage::class}")
        // Reuse a registered instance, or create one from its factory and register it
        val reg = container.registry
        val storageInstance = reg.instances.firstOrNull { it is AppTokenStorage } ?: reg.factories[AppTokenStorage::class]?.invoke()?.also { reg.instances.add(it) }
        val appTokenStorage = storageInstance as? AppTokenStorage ?: throw DependencyNotFoundException(className(AppTokenStorage::class.java))
        return SingleViewModel(
            appTokenStorage
        )
    }
}
