/*
 * Returns the single GeneralRamStorage held by the container from DiContainerFactory. It reuses
 * the first cached instance that is a GeneralRamStorage, otherwise it creates one with the
 * registered factory and caches it. A missing factory or a result of the wrong type raises
 * DependencyNotFoundException.
 */
package app.di

object GeneralRamStorageFactory : () -> GeneralRamStorage {
  override fun invoke(): GeneralRamStorage {
    val container = DiContainerFactory.create()
    val type = GeneralRamStorage::class
    Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - $type")
    return with(DiContainer.getRegistry(container)) {
      val instances = DiContainer2.getInstances(this)
      val found = instances.firstOrNull { it is GeneralRamStorage }
      if (found != null) {
        return@with found as GeneralRamStorage
      }
      // The registry is keyed by KClass, so only a factory registered for exactly
      // GeneralRamStorage::class is found here.
      val factory = DiContainer2.getFactories(this)[type]?.invoke()
        ?: throw DependencyNotFoundException(dependencyName(GeneralRamStorage::class.java))
      instances.add(factory)
      factory as? GeneralRamStorage
        ?: throw DependencyNotFoundException(dependencyName(GeneralRamStorage::class.java))
    }
  }
}
