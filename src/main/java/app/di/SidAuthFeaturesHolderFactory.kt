package app.di

/**
 * Builds a new holder from the container's SidAuthFeatures on each call.
 */
class SidAuthFeaturesHolderFactory(private val container: DiContainer) : () -> SidAuthFeaturesHolder {

    override fun invoke(): SidAuthFeaturesHolder {
        // Not cached: every call makes a new holder over the resolved SidAuthFeatures.
        return SidAuthFeaturesHolder(
            container.resolve(SidAuthFeatures::class.java)
        )
    }
}
