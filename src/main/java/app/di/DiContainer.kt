package app.di

import kotlin.reflect.KClass

/** Thrown when a container holds neither an instance nor a factory for the asked type. */
class DependencyNotFoundException(message: String?) : RuntimeException(message)

/**
 * The SDK's service container: the registry ([DiContainer2]) keeps the factories registered by
 * [ServiceRegistry.registerDependencies] and the instances they made; a type is resolved from its
 * stored instance, else made by its factory and stored.
 */
class DiContainer(private val store: DiContainer2 = DiContainer2()) {

    /**
     * Without this JvmName the getter would compile to getRegistry() and clash with the function
     * below.
     */
    @get:JvmName("registryStore")
    val registry: DiContainer2 get() = store
    /**
     * These names and the two functions below all return the same store.
     */
    val storage: DiContainer2 get() = store
    val scope: DiContainer2 get() = store
    val serviceRegistry: DiContainer2 get() = store

    fun registry(): DiContainer2 = store
    fun getRegistry(): DiContainer2 = store

    /** Registers a factory; returns this container so that registrations chain. */
    fun put(clazz: KClass<*>, factory: () -> Any?): DiContainer {
        // Replaces any earlier factory. An instance the old factory already made stays stored and
        // keeps being returned.
        store.factories[clazz] = factory
        return this
    }

    /** The stored instance of [clazz], else one made by its factory and stored. */
    fun <T : Any> get(clazz: KClass<T>): T {
        // Matched by isInstance in insertion order, so a stored subtype also answers a request for
        // its supertype. A factory returning null is reported as missing.
        val found = store.instances.firstOrNull { clazz.isInstance(it) }
            ?: (store.factories[clazz]?.invoke() ?: throw DependencyNotFoundException(nameOf(clazz)))
                .also { store.instances.add(it) }
        // A factory that made another type is refused like a missing one.
        if (!clazz.isInstance(found)) throw DependencyNotFoundException(nameOf(clazz))
        // The cast holds after the isInstance check above.
        @Suppress("UNCHECKED_CAST")
        return found as T
    }

    inline fun <reified T : Any> get(): T = get(T::class)
    fun <T : Any> resolve(clazz: KClass<T>): T = get(clazz)
    fun <T : Any> resolve(clazz: Class<T>): T = get(clazz.kotlin)
    fun <T : Any> retrieveObject(clazz: KClass<T>): T = get(clazz)
    inline fun <reified T : Any> resolveMustHave(): T = get(T::class)
    inline fun <reified T : Any> logRequestContainer(): T {
        // Logs every request, including those served from a stored instance.
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${T::class}")
        return get(T::class)
    }
    /**
     * Nothing is looked up until the first value access; a missing dependency throws then.
     */
    inline fun <reified T : Any> resolveLazy(): Lazy<T> = lazy { get(T::class) }

    /** A handle that makes or reuses dependencies of this container on request. */
    fun addDependencyToContainer(): DependencyScope = DependencyScope(this)

    class DependencyScope(private val container: DiContainer) {
        // Same lookup as get, so a stored instance is reused before any factory runs.
        fun <T : Any> getOrCreateDependency(clazz: KClass<T>): T = container.get(clazz)
    }

    companion object {
        /** The one container of the process, which the registry fills and every resolver reads. */
        @JvmStatic
        val shared: DiContainer by lazy { DiContainer() }
        val defaultContainer: DiContainer get() = shared
        val instance: DiContainer get() = shared

        /**
         * Returns the shared container, not a new one, so registrations made through it reach
         * every caller.
         */
        fun buildFresh(): DiContainer = shared
        fun serviceRegistry(container: DiContainer): DiContainer2 = container.registry
        fun getRegistry(container: DiContainer): DiContainer2 = container.registry
        inline fun <reified T : Any> resolve(container: DiContainer): T = container.get(T::class)
    }
}

/** The process-wide container under the other names its callers use. */
fun currentContainer(): DiContainer = DiContainer.shared

/**
 * Both functions hand back the shared container; nothing here makes a new one.
 */
object DiContainerFactory {
    fun create(): DiContainer = DiContainer.shared
    fun instance(): DiContainer = DiContainer.shared
}

object AppContainers {
    fun getContainer(): DiContainer = DiContainer.shared
    fun container(): DiContainer = DiContainer.shared
}

/** Logs a registration and hands back the container it is made in. */
object DiLog {
    /**
     * Returns container unchanged, so logging can sit in a chain of put calls.
     */
    fun log(tag: String, message: String, throwable: Throwable?, flags: Int, container: DiContainer): DiContainer {
        Logger2.logDebug(tag, message, throwable)
        return container
    }
}

/** The name a missing dependency is reported under; the others are that name under its callers' names. */
fun nameOf(clazz: Class<*>): String = clazz.name
/**
 * Reports the JVM binary name, e.g. app.di.DiContainer$DependencyScope for a nested class.
 */
fun nameOf(clazz: KClass<*>): String = nameOf(clazz.java)
fun dependencyName(clazz: Class<*>): String = nameOf(clazz)
fun describeDependency(clazz: Class<*>): String = nameOf(clazz)
fun describe(clazz: Class<*>): String = nameOf(clazz)
fun className(clazz: Class<*>): String = nameOf(clazz)

object ClassReferences {
    fun nameOf(clazz: Class<*>): String = app.di.nameOf(clazz)
    fun name(clazz: Class<*>): String = app.di.nameOf(clazz)
}

object DependencyKeys {
    fun keyOf(clazz: Class<*>): String = app.di.nameOf(clazz)
}
