/*
 * Maps a KClass key to a factory lambda and creates services on demand through resolve. The
 * companion exposes the same maps for code that holds a registry reference, and builds the error
 * text for a missing service. Factories must be registered in factories or providers before a type
 * is resolved, because resolve looks up only the exact class key.
 */
package app.di

import kotlin.reflect.KClass

class DiContainer2 {
    @PublishedApi
    internal val factories = mutableMapOf<KClass<*>, () -> Any?>()

    @PublishedApi
    internal val instances = mutableSetOf<Any>()

    val providers: MutableMap<KClass<*>, () -> Any?> get() = factories

    @JvmName("factoriesOf")
    fun getFactories(): MutableMap<KClass<*>, () -> Any?> = factories

    @JvmName("instancesOf")
    fun getInstances(): MutableSet<Any> = instances

    companion object {
        val instance: DiContainerFactory get() = DiContainerFactory

        fun getInstances(registry: DiContainer2): MutableSet<Any> = registry.instances

        fun getFactories(registry: DiContainer2): MutableMap<KClass<*>, () -> Any?> = registry.factories

        fun describeMissingService(
            serviceName: String?
        ): String = buildMissingServiceMessage(serviceName)

        /**
         * For example, simpleName "Foo" yields the message with Foo inserted. A null name is
         * appended as "null".
         */
        private fun buildMissingServiceMessage(
            serviceName: String?
        ): String = buildString {
            append("В начале нужно зарегистрировать такой сервис - ")
            append(serviceName)
            append(", перед тем как его вызвать")
        }
    }

    /**
     * Calls the registered factory every time, without reusing earlier results. A missing factory
     * or a null result throws DependencyNotFoundException.
     */
    fun <T : Any> resolve(clazz: KClass<T>): T {
        return factories[clazz]?.invoke() as? T ?: throw DependencyNotFoundException(describeMissingService(clazz.simpleName))
    }
}
