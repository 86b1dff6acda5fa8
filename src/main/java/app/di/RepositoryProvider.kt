/*
 * Supplies a CommonConnectorAdapter wrapping the ConnectorHolder from the DI container. It reuses
 * the first registered instance of that type, or else registers the result of the class-keyed
 * factory. If there is neither, it throws DependencyNotFoundException.
 */
package app.di


internal class RepositoryProvider(private val container: DiContainer) : Function0<CommonConnectorAdapter> {
    override fun invoke(): CommonConnectorAdapter {
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${ConnectorHolder::class}")
        // Reuse a registered instance, or create one from its factory and register it
        val reg = container.registry
        val connectorInstance = reg.instances.firstOrNull { it is ConnectorHolder } ?: reg.factories[ConnectorHolder::class]?.invoke()?.also { reg.instances.add(it) }
        val commonConnector = connectorInstance as? ConnectorHolder ?: throw DependencyNotFoundException(className(ConnectorHolder::class.java))
        return CommonConnectorAdapter(commonConnector)
    }
}
