/*
 * Returns the RamStorage held in the scope of a container obtained from
 * DiContainerFactory.create(), creating it through that scope's registered factory when none is
 * cached yet. A missing factory, or a factory result of the wrong type, raises
 * DependencyNotFoundException.
 */
package app.di

object RamStorageProvider : Function0<RamStorage> {
    override fun invoke(): RamStorage {
        // Caching only carries across calls if create() hands back a container whose scope
        // persists between calls.
        val container = DiContainerFactory.create()
        val message = "Запрошена зависимость с добавлением в контейнер - ${RamStorage::class}"
        Logger2.logDebug("DI CONTAINER", message)
        val scope = container.scope
        // Берём уже созданный экземпляр, иначе создаём его фабрикой и сохраняем в контейнере
        var instance: Any? = scope.instances.firstOrNull { it is RamStorage }
        if (instance == null) {
            instance = scope.factories[RamStorage::class]?.invoke()
                ?: throw DependencyNotFoundException(describeDependency(RamStorage::class.java))
            scope.instances.add(instance)
        }
        return instance as? RamStorage
            ?: throw DependencyNotFoundException(describeDependency(RamStorage::class.java))
    }
}
