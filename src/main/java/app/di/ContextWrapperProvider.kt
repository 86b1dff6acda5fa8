/*
 * Creates a LogUidStore from a Context held in the DI container. The first registered object that
 * is any kind of Context is taken. Failing that, the result of the Context factory is registered
 * and used. If there is neither, DependencyNotFoundException is thrown.
 */
package app.di

import android.content.Context

internal class ContextWrapperProvider(private val container: DiContainer) : Function0<LogUidStore> {
    override fun invoke(): LogUidStore {
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${Context::class}")
        // Reuse a registered instance, or create one from its factory and register it
        val reg = container.registry
        val contextInstance = reg.instances.firstOrNull { it is Context } ?: reg.factories[Context::class]?.invoke()?.also { reg.instances.add(it) }
        val context = contextInstance as? Context ?: throw DependencyNotFoundException(className(Context::class.java))
        return LogUidStore(context)
    }
}
