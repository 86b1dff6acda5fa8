/*
 * Function object that assembles a StorageBundle from three dependencies in the given container,
 * resolved in a fixed order: PrefsStoreHolder, GeneralRamStorage, then CoroutineScopes. Each
 * lookup follows the same cache-or-create pattern: it scans the registry's instance list for the
 * first object of the type, and otherwise invokes the factory keyed by the class and appends its
 * result. Because the lookups run in sequence, a failure on a later type leaves the earlier ones
 * already cached.
 */
package app.di

class ResolveStorageBundleAction(
    val container: DiContainer,
) : Function0<StorageBundle> {
    override fun invoke(): StorageBundle {
        // Получаем PrefsStoreHolder
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - " + PrefsStoreHolder::class)
        val regA = container.registry
        // The is check also matches subclasses, so a registered subclass instance is returned and
        // the factory is not called.
        val instA = regA.instances
            .firstOrNull { it is PrefsStoreHolder } ?: run {
            val factory = regA.factories[PrefsStoreHolder::class] as Function0<*>?
            val newA = factory?.invoke()
                ?: throw DependencyNotFoundException(nameOf(PrefsStoreHolder::class.java))
            regA.instances.add(newA)
            newA
        }
        val storageElk = instA as? PrefsStoreHolder
            ?: throw DependencyNotFoundException(nameOf(PrefsStoreHolder::class.java))

        // Получаем GeneralRamStorage
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - " + GeneralRamStorage::class)
        val regG = container.registry
        val instG = regG.instances
            .firstOrNull { it is GeneralRamStorage } ?: run {
            val factory = regG.factories[GeneralRamStorage::class] as Function0<*>?
            val newG = factory?.invoke()
                ?: throw DependencyNotFoundException(nameOf(GeneralRamStorage::class.java))
            regG.instances.add(newG)
            newG
        }
        val successState = instG as? GeneralRamStorage
            ?: throw DependencyNotFoundException(nameOf(GeneralRamStorage::class.java))

        // Получаем CoroutineScopes
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - " + CoroutineScopes::class)
        val regB = container.registry
        val instB = regB.instances
            .firstOrNull { it is CoroutineScopes } ?: run {
            val factory = regB.factories[CoroutineScopes::class] as Function0<*>?
            val newB = factory?.invoke()
                ?: throw DependencyNotFoundException(nameOf(CoroutineScopes::class.java))
            regB.instances.add(newB)
            newB
        }
        val batterySrv = instB as? CoroutineScopes
            ?: throw DependencyNotFoundException(nameOf(CoroutineScopes::class.java))

        // The arguments follow the resolution order, and a throw in any step means no bundle is
        // built.
        return StorageBundle(storageElk, successState, batterySrv)
    }
}
