/*
 * Creates a new PartnerInitializer on each call, wrapping an InitializePartnerPreferencesUseCase
 * resolved from the injected container. The use case is taken from the container's cached
 * instances when present. Otherwise its registered factory runs once and the result is cached, so
 * every PartnerInitializer built later shares that use case. A missing or wrongly typed factory
 * result throws DependencyNotFoundException.
 */
package app.di

internal class PartnerInitializerFactory(private val container: DiContainer) : () -> PartnerInitializer {
  override fun invoke(): PartnerInitializer {
    val type = InitializePartnerPreferencesUseCase::class
    Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - $type")
    return with(DiContainer.getRegistry(container)) {
      val instances = DiContainer2.getInstances(this)
      val found = instances.firstOrNull { it is InitializePartnerPreferencesUseCase }
      if (found != null) {
        return@with found as InitializePartnerPreferencesUseCase
      }
      val factory = DiContainer2.getFactories(this)[type]?.invoke()
        ?: throw DependencyNotFoundException(dependencyName(InitializePartnerPreferencesUseCase::class.java))
      // The use case is cached, but the PartnerInitializer built from it below is not.
      instances.add(factory)
      factory as? InitializePartnerPreferencesUseCase
        ?: throw DependencyNotFoundException(dependencyName(InitializePartnerPreferencesUseCase::class.java))
    }.let { PartnerInitializer(it) }
  }
}
