package app.di

/**
 * Builds a new holder around the container's GeneralRamStorage on each call.
 */
class RamStorageHolderFactory(private val container: DiContainer) : () -> RamStorageHolder {

    override fun invoke(): RamStorageHolder {
        // Not cached: each call wraps the GeneralRamStorage resolved at that moment.
        return RamStorageHolder(
            container.resolve(GeneralRamStorage::class.java)
        )
    }
}
