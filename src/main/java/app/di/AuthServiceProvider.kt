/*
 * Function object that logs each request and returns UiRamStorage resolved from the current
 * container.
 */
package app.di

object AuthServiceProvider: () -> UiRamStorage {
    override fun invoke(): UiRamStorage {
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${UiRamStorage::class}")
        return currentContainer().get(UiRamStorage::class)
    }
}
