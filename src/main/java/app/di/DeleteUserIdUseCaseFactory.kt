/*
 * Builds a new StorageHolder on each call from the container's StorageELK and GeneralRamStorage.
 */
package app.di

class DeleteUserIdUseCaseFactory(
    private val container: DiContainer
) : () -> StorageHolder {

    override fun invoke(): StorageHolder {
        return StorageHolder(
            container.resolve(StorageELK::class.java),
            container.resolve(GeneralRamStorage::class.java)
        )
    }
}
