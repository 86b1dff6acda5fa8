/*
 * Creates a new SidUriCreator on each call, resolving general RAM storage, auth RAM storage and
 * the config initializer from the container in that order.
 */
package app.di

internal class ServicesResolver(
    private val container: DiContainer
) : () -> SidUriCreator {
    override fun invoke(): SidUriCreator {
        return SidUriCreator(
            container.resolve(GeneralRamStorage::class),
            container.resolve(AuthRamStorage::class),
            container.resolve(ConfigInitializer::class)
        )
    }
}
