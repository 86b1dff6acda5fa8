package app.di

/**
 * Builds a new holder around the container's AuthRamStorage on each call.
 */
class AuthRamStorageHolderFactory(private val container: DiContainer) : () -> AuthRamStorageHolder {

    /**
     * AuthRamStorage is resolved through the container; only the holder is new.
     */
    override fun invoke(): AuthRamStorageHolder {
        return AuthRamStorageHolder(
            container.resolve(AuthRamStorage::class.java)
        )
    }
}
