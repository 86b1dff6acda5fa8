package app.di

/**
 * Builds a new holder from the container's SidAuthFeatures on each call.
 */
class AuthFeaturesHolder2Factory(private val container: DiContainer) : () -> AuthFeaturesHolder2 {

    /**
     * SidAuthFeatures comes from the container's stored instance when one exists.
     */
    override fun invoke(): AuthFeaturesHolder2 {
        return AuthFeaturesHolder2(
            container.resolve(SidAuthFeatures::class.java)
        )
    }
}
