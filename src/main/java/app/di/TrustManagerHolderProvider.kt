/*
 * Returns the TrustManagerHolder from the container that DiContainerFactory.create() gives on each
 * call. A registered instance is reused first. Otherwise the result of the class-keyed factory is
 * registered and returned. If neither exists, DependencyNotFoundException is thrown.
 */
package app.di

import kotlin.jvm.functions.Function0

private object TrustManagerHolderProvider : Function0<TrustManagerHolder> {
    override fun invoke(): TrustManagerHolder {
        val container = DiContainerFactory.create()
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${TrustManagerHolder::class}")
        // Reuse a registered instance, or create one from its factory and register it
        val reg = container.registry
        val holderInstance = reg.instances.firstOrNull { it is TrustManagerHolder } ?: reg.factories[TrustManagerHolder::class]?.invoke()?.also { reg.instances.add(it) }
        return holderInstance as? TrustManagerHolder ?: throw DependencyNotFoundException(className(TrustManagerHolder::class.java))
    }
}
