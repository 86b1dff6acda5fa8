package app.di

/**
 * Resolves from the global container on every call, so nothing is cached here.
 */
object ConfigInitializerProvider : () -> ConfigInitializer {

    override fun invoke(): ConfigInitializer =
        DiContainerFactory.getContainer()
            .resolve(ConfigInitializer::class.java)
}
