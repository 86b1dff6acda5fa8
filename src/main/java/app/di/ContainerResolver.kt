/*
 * Builds an InitializePartnerPreferencesUseCase from the container's storage, reusing a stored
 * UiRamStorage or creating one from its registered factory.
 */
package app.di

class ContainerResolver(private val container: DiContainer) : Function0<InitializePartnerPreferencesUseCase> {

    override fun invoke() = run {
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${UiRamStorage::class}" )
        val storage = container.storage
        // Looks for an existing instance first, then the factory. A factory result goes into the
        // instance list, so the next call finds it there. With neither present,
        // DependencyNotFoundException is thrown.
        val instanceI = DiContainer2.getInstances(storage).find { it is UiRamStorage } ?: run {
            val instanceF = DiContainer2.getFactories(storage)[UiRamStorage::class]?.invoke()
                ?: run {
                    throw DependencyNotFoundException(dependencyName(UiRamStorage::class.java))
                }
            DiContainer2.getInstances(storage).add(instanceF)
            instanceF
        }
        InitializePartnerPreferencesUseCase(
            instanceI as? UiRamStorage
                ?: throw DependencyNotFoundException(dependencyName(UiRamStorage::class.java)))
    }

}
