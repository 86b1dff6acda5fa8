package app.di

/**
 * Builds a new store around the container's SidAuthFeatures on each call.
 */
class AuthFeaturesStoreFactory(private val container: DiContainer) : () -> AuthFeaturesStore {

    /**
     * The wrapper is new each time; SidAuthFeatures is resolved through the container.
     */
    override fun invoke(): AuthFeaturesStore {
        return AuthFeaturesStore(
            container.resolve(SidAuthFeatures::class.java)
        )
    }
}
