package app.di

/**
 * Builds a new holder around the container's UiRamStorage on each call.
 */
internal class UiRamStorageHolder3Factory(private val container: DiContainer) : () -> UiRamStorageHolder3 {

    override fun invoke(): UiRamStorageHolder3 {
        // A new holder per call, around whatever storage the container resolves.
        return UiRamStorageHolder3(
            container.resolve(UiRamStorage::class.java)
        )
    }
}
