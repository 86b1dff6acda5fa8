package app.di

/**
 * Фабрика пар зависимостей, используемая для создания зависимостей, зарегистрированных в контейнере.
 *
 * @property container Контейнер, в котором хранятся зависимости.
 */
class DependencyPairFactory(private val container: DiContainer):()->OkHttpConfigurator {
    /**
     * Создает и возвращает экземпляр OkHttpConfigurator.
     *
     * @return Созданный экземпляр OkHttpConfigurator.
     */
    override fun invoke(): OkHttpConfigurator {
        // Both dependencies are taken from the same lazy scope, so repeated calls reuse whatever
        // instances that scope already holds instead of building new ones.
        val lazyScope = container.addDependencyToContainer()
        // Получение или создание зависимости LogProvider.
        val logProvider: LogProvider = lazyScope.getOrCreateDependency(LogProvider::class)
        val ramStorage: TrustManagerHolder = lazyScope.getOrCreateDependency(TrustManagerHolder::class)
        // Создание экземпляра OkHttpConfigurator с полученными зависимостями.
        return OkHttpConfigurator(logProvider = logProvider, trustHolder = ramStorage)
    }
}
