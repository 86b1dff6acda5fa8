/*
 * Builds a new ConfigRamStore on every call around a CoroutineScopes object taken from the
 * injected container. The scopes object is looked up among cached instances first and created from
 * its registered factory only when absent. Only the scopes object is cached; the store itself is
 * not. The debug log names CoroutineScopes, not ConfigRamStore.
 */
package app.di

class ConfigRamStoreFactory(private val container: DiContainer) : () -> ConfigRamStore {

  override fun invoke(): ConfigRamStore {
    val type = CoroutineScopes::class
    Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - $type")
    return with(DiContainer.getRegistry(container)) {
      val instances = DiContainer2.getInstances(this)
      val found = instances.firstOrNull { it is CoroutineScopes }
      if (found != null) {
        return@with found as CoroutineScopes
      }
      // A missing factory and a factory result of the wrong type both end in
      // DependencyNotFoundException naming CoroutineScopes.
      val factory = DiContainer2.getFactories(this)[type]?.invoke()
        ?: throw DependencyNotFoundException(dependencyName(CoroutineScopes::class.java))
      instances.add(factory)
      factory as? CoroutineScopes
        ?: throw DependencyNotFoundException(dependencyName(CoroutineScopes::class.java))
    }.let { ConfigRamStore(it) }
  }
}
