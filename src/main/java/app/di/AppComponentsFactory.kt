/*
 * Builds an ElkServices bundle by resolving its five dependencies from the given container each
 * time the factory is invoked.
 */
package app.di

internal class AppComponentsFactory(private val container: DiContainer) : () -> ElkServices {
    override fun invoke(): ElkServices {
        // Resolution happens afresh on every call. The resolved objects are passed in this order
        // to the ElkServices constructor.
        val coroutineScopes = DiContainer.resolve<CoroutineScopes>(container)
        val elkRepository = DiContainer.resolve<ElkRepository>(container)
        val uiRamStorage = DiContainer.resolve<UiRamStorage>(container)
        val storageElk = DiContainer.resolve<StorageELK>(container)
        val eventStorage = DiContainer.resolve<EventStorage>(container)
        return ElkServices(coroutineScopes, elkRepository, uiRamStorage, storageElk, eventStorage)
    }
}
