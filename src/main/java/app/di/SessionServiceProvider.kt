/*
 * Resolves GeneralRamStorage from the global container returned by AppContainers.container(). The
 * first match in instances wins; otherwise the factory builds one and it is added to instances, so
 * later calls return that same object. A missing factory or a product of another type throws
 * DependencyNotFoundException.
 */
package app.di

internal object SessionServiceProvider : () -> GeneralRamStorage {

    override fun invoke(): GeneralRamStorage {
        Logger2.logDebug(
            "DI CONTAINER", "Запрошена зависимость с " +
                    "добавлением в контейнер - ${GeneralRamStorage::class}"
        )
        AppContainers.container().registry.run {
            var dependency = instances.find { dependency ->
                dependency is GeneralRamStorage
            }
            if (dependency == null) {
                dependency = factories[GeneralRamStorage::class]?.invoke()
                    ?: throw DependencyNotFoundException(dependencyName(GeneralRamStorage::class.java))
                instances.add(dependency)
            }
            return@run (dependency as? GeneralRamStorage)
                ?: throw DependencyNotFoundException(dependencyName(GeneralRamStorage::class.java))
        }.also { generalRamStorage ->
            return generalRamStorage
        }
    }

}
