/*
 * Builds a new SidAuthFeaturesHolder3 per call around the container's SidAuthFeatures instance.
 */
package app.di

class SidAuthFeaturesHolder3Factory(private val container: DiContainer) : () -> SidAuthFeaturesHolder3 {

    override fun invoke(): SidAuthFeaturesHolder3 {
        return SidAuthFeaturesHolder3(
            container.resolve(SidAuthFeatures::class.java)
        )
    }
}
