/*
 * Each call resolves SidAuthFeatures from the container and wraps it in a new
 * SidAuthFeaturesHolder2.
 */
package app.di

internal class AuthFeaturesProvider2(
    private val container: DiContainer2,
) : () -> SidAuthFeaturesHolder2 {
    override fun invoke(): SidAuthFeaturesHolder2 {
        val dependency = container.resolve(SidAuthFeatures::class)
        return SidAuthFeaturesHolder2(dependency)
    }


}
