package app.di

/**
 * Builds a new holder around the container's UiRamStorage on each call.
 */
class UiRamStorageHolder5Factory(private val container: DiContainer) : () -> UiRamStorageHolder5 {

    override fun invoke(): UiRamStorageHolder5 {
        // A new holder per call, around whatever storage the container resolves.
        return UiRamStorageHolder5(
            container.resolve(UiRamStorage::class.java)
        )
    }
}
