/*
 * Resolves the shared ConfigInitializer from the container built by DiContainerFactory. A cached
 * instance is returned first; otherwise the registered factory for the type is run once and its
 * result is stored. If no factory is registered, or the factory returns the wrong type,
 * DependencyNotFoundException is thrown.
 */
package app.di

object ConfigInitializerFactory : () -> ConfigInitializer {
  override fun invoke(): ConfigInitializer {
    val container = DiContainerFactory.create()
    val type = ConfigInitializer::class
    Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - $type")
    return with(DiContainer.getRegistry(container)) {
      val instances = DiContainer2.getInstances(this)
      // Matching uses is, so a cached instance of any subtype also satisfies the lookup.
      val found = instances.firstOrNull { it is ConfigInitializer }
      if (found != null) {
        return@with found as ConfigInitializer
      }
      val factory = DiContainer2.getFactories(this)[type]?.invoke()
        ?: throw DependencyNotFoundException(dependencyName(ConfigInitializer::class.java))
      // Storing the result here makes later calls return this same object instead of running the
      // factory again.
      instances.add(factory)
      factory as? ConfigInitializer
        ?: throw DependencyNotFoundException(dependencyName(ConfigInitializer::class.java))
    }
  }
}
