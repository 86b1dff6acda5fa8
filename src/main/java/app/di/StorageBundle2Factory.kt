package app.di

/**
 * Builds a new bundle of the ELK storage, the general RAM storage and the coroutine scopes on each call.
 */
internal class StorageBundle2Factory(private val container: DiContainer) : () -> StorageBundle2 {

    override fun invoke(): StorageBundle2 {
        // Each call builds a new bundle; the three parts are whatever the container resolves.
        return StorageBundle2(
            container.resolve(StorageELK::class.java),
            container.resolve(GeneralRamStorage::class.java),
            container.resolve(CoroutineScopes::class.java)
        )
    }
}
