/*
 * Builds a ResolvedComponents bundle by pulling sixteen objects out of a DiContainer, one type at
 * a time. The invoke method walks a fixed sequence. For each type it writes a debug line through
 * Logger2, then asks resolveSingleton for an instance, and it stops with
 * DependencyNotFoundException at the first type that cannot be produced. resolveSingleton reads
 * and writes the registry owned by the container. It reuses any cached object that matches the
 * type; otherwise it calls the factory registered under that exact KClass and caches the result.
 * Because the cache lives in the container, objects created here are reused by later lookups
 * against the same registry.
 */
package app.di

import kotlin.reflect.KClass

/**
 * Implements a no-argument function type, so a holder of this object gets the components simply by
 * calling it like a function; the container is the only state it keeps, and it is read on every
 * call.
 */
internal class ContainerResolver5(
    private val container: DiContainer,
) : () -> ResolvedComponents {
    /**
     * Runs the sixteen lookups strictly in source order, so when several types are missing the
     * exception names the earliest one, and every type before it has already been created and
     * cached even though no result is returned. A second call, while the registry still holds
     * those objects, finds each in the cache and invokes no factory.
     */
    override fun invoke(): ResolvedComponents {
        // Each debug line is a fixed message prefix joined with the KClass's string form, so if
        // resolution then fails, the last such line in the log names the failing type.
        Logger2.logDebug(
            "DI CONTAINER",
            "\u0417\u0430\u043f\u0440\u043e\u0448\u0435\u043d\u0430 \u0437\u0430\u0432\u0438\u0441\u0438\u043c\u043e\u0441\u0442\u044c \u0441 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435\u043c \u0432 \u043a\u043e\u043d\u0442\u0435\u0439\u043d\u0435\u0440 - " + HttpClient::class,
        )

        // The elvis throw is reached only when resolveSingleton returns null, which happens when
        // the registered factory built an object that is not an instance of the requested type; a
        // missing factory has already thrown inside resolveSingleton.
        val httpClient = resolveSingleton(
            container = container,
            clazz = HttpClient::class,
        ) ?: throw DependencyNotFoundException(nameOf(HttpClient::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "\u0417\u0430\u043f\u0440\u043e\u0448\u0435\u043d\u0430 \u0437\u0430\u0432\u0438\u0441\u0438\u043c\u043e\u0441\u0442\u044c \u0441 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435\u043c \u0432 \u043a\u043e\u043d\u0442\u0435\u0439\u043d\u0435\u0440 - " + AuthDependencies::class,
        )

        val authDependencies = resolveSingleton(
            container = container,
            clazz = AuthDependencies::class,
        ) ?: throw DependencyNotFoundException(nameOf(AuthDependencies::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "\u0417\u0430\u043f\u0440\u043e\u0448\u0435\u043d\u0430 \u0437\u0430\u0432\u0438\u0441\u0438\u043c\u043e\u0441\u0442\u044c \u0441 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435\u043c \u0432 \u043a\u043e\u043d\u0442\u0435\u0439\u043d\u0435\u0440 - " + AuthStorages::class,
        )

        val authStorages = resolveSingleton(
            container = container,
            clazz = AuthStorages::class,
        ) ?: throw DependencyNotFoundException(nameOf(AuthStorages::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "\u0417\u0430\u043f\u0440\u043e\u0448\u0435\u043d\u0430 \u0437\u0430\u0432\u0438\u0441\u0438\u043c\u043e\u0441\u0442\u044c \u0441 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435\u043c \u0432 \u043a\u043e\u043d\u0442\u0435\u0439\u043d\u0435\u0440 - " + AuthRepository2::class,
        )

        val authRepository = resolveSingleton(
            container = container,
            clazz = AuthRepository2::class,
        ) ?: throw DependencyNotFoundException(nameOf(AuthRepository2::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "\u0417\u0430\u043f\u0440\u043e\u0448\u0435\u043d\u0430 \u0437\u0430\u0432\u0438\u0441\u0438\u043c\u043e\u0441\u0442\u044c \u0441 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435\u043c \u0432 \u043a\u043e\u043d\u0442\u0435\u0439\u043d\u0435\u0440 - " + SidUriCreatorHolder::class,
        )

        val sidUriCreatorHolder = resolveSingleton(
            container = container,
            clazz = SidUriCreatorHolder::class,
        ) ?: throw DependencyNotFoundException(nameOf(SidUriCreatorHolder::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "\u0417\u0430\u043f\u0440\u043e\u0448\u0435\u043d\u0430 \u0437\u0430\u0432\u0438\u0441\u0438\u043c\u043e\u0441\u0442\u044c \u0441 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435\u043c \u0432 \u043a\u043e\u043d\u0442\u0435\u0439\u043d\u0435\u0440 - " + UiDependencies::class,
        )

        // The UiDependencies instance is held in a local named authComponentHolder, and that local
        // is what is passed on below.
        val authComponentHolder = resolveSingleton(
            container = container,
            clazz = UiDependencies::class,
        ) ?: throw DependencyNotFoundException(nameOf(UiDependencies::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "\u0417\u0430\u043f\u0440\u043e\u0448\u0435\u043d\u0430 \u0437\u0430\u0432\u0438\u0441\u0438\u043c\u043e\u0441\u0442\u044c \u0441 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435\u043c \u0432 \u043a\u043e\u043d\u0442\u0435\u0439\u043d\u0435\u0440 - " + RamStorageHolder::class,
        )

        val ramStorageHolder = resolveSingleton(
            container = container,
            clazz = RamStorageHolder::class,
        ) ?: throw DependencyNotFoundException(nameOf(RamStorageHolder::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "\u0417\u0430\u043f\u0440\u043e\u0448\u0435\u043d\u0430 \u0437\u0430\u0432\u0438\u0441\u0438\u043c\u043e\u0441\u0442\u044c \u0441 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435\u043c \u0432 \u043a\u043e\u043d\u0442\u0435\u0439\u043d\u0435\u0440 - " + DatabaseHelper::class,
        )

        val databaseHelper = resolveSingleton(
            container = container,
            clazz = DatabaseHelper::class,
        ) ?: throw DependencyNotFoundException(nameOf(DatabaseHelper::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "\u0417\u0430\u043f\u0440\u043e\u0448\u0435\u043d\u0430 \u0437\u0430\u0432\u0438\u0441\u0438\u043c\u043e\u0441\u0442\u044c \u0441 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435\u043c \u0432 \u043a\u043e\u043d\u0442\u0435\u0439\u043d\u0435\u0440 - " + SidAuthFeaturesHolder3::class,
        )

        val sidAuthFeaturesHolder3 = resolveSingleton(
            container = container,
            clazz = SidAuthFeaturesHolder3::class,
        ) ?: throw DependencyNotFoundException(nameOf(SidAuthFeaturesHolder3::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "\u0417\u0430\u043f\u0440\u043e\u0448\u0435\u043d\u0430 \u0437\u0430\u0432\u0438\u0441\u0438\u043c\u043e\u0441\u0442\u044c \u0441 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435\u043c \u0432 \u043a\u043e\u043d\u0442\u0435\u0439\u043d\u0435\u0440 - " + AuthFeaturesHolder2::class,
        )

        val authFeaturesHolder2 = resolveSingleton(
            container = container,
            clazz = AuthFeaturesHolder2::class,
        ) ?: throw DependencyNotFoundException(nameOf(AuthFeaturesHolder2::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "\u0417\u0430\u043f\u0440\u043e\u0448\u0435\u043d\u0430 \u0437\u0430\u0432\u0438\u0441\u0438\u043c\u043e\u0441\u0442\u044c \u0441 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435\u043c \u0432 \u043a\u043e\u043d\u0442\u0435\u0439\u043d\u0435\u0440 - " + Clock::class,
        )

        val clock = resolveSingleton(
            container = container,
            clazz = Clock::class,
        ) ?: throw DependencyNotFoundException(nameOf(Clock::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "\u0417\u0430\u043f\u0440\u043e\u0448\u0435\u043d\u0430 \u0437\u0430\u0432\u0438\u0441\u0438\u043c\u043e\u0441\u0442\u044c \u0441 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435\u043c \u0432 \u043a\u043e\u043d\u0442\u0435\u0439\u043d\u0435\u0440 - " + AuthFeaturesHolder::class,
        )

        val authFeaturesHolder = resolveSingleton(
            container = container,
            clazz = AuthFeaturesHolder::class,
        ) ?: throw DependencyNotFoundException(nameOf(AuthFeaturesHolder::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "\u0417\u0430\u043f\u0440\u043e\u0448\u0435\u043d\u0430 \u0437\u0430\u0432\u0438\u0441\u0438\u043c\u043e\u0441\u0442\u044c \u0441 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435\u043c \u0432 \u043a\u043e\u043d\u0442\u0435\u0439\u043d\u0435\u0440 - " + TokenStore::class,
        )

        val tokenStore = resolveSingleton(
            container = container,
            clazz = TokenStore::class,
        ) ?: throw DependencyNotFoundException(nameOf(TokenStore::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "\u0417\u0430\u043f\u0440\u043e\u0448\u0435\u043d\u0430 \u0437\u0430\u0432\u0438\u0441\u0438\u043c\u043e\u0441\u0442\u044c \u0441 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435\u043c \u0432 \u043a\u043e\u043d\u0442\u0435\u0439\u043d\u0435\u0440 - " + AuthSuccessGate::class,
        )

        val authSuccessGate = resolveSingleton(
            container = container,
            clazz = AuthSuccessGate::class,
        ) ?: throw DependencyNotFoundException(nameOf(AuthSuccessGate::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "\u0417\u0430\u043f\u0440\u043e\u0448\u0435\u043d\u0430 \u0437\u0430\u0432\u0438\u0441\u0438\u043c\u043e\u0441\u0442\u044c \u0441 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435\u043c \u0432 \u043a\u043e\u043d\u0442\u0435\u0439\u043d\u0435\u0440 - " + SidAuthFeaturesHolder::class,
        )

        val sidAuthFeaturesHolder = resolveSingleton(
            container = container,
            clazz = SidAuthFeaturesHolder::class,
        ) ?: throw DependencyNotFoundException(nameOf(SidAuthFeaturesHolder::class.java))

        Logger2.logDebug(
            "DI CONTAINER",
            "\u0417\u0430\u043f\u0440\u043e\u0448\u0435\u043d\u0430 \u0437\u0430\u0432\u0438\u0441\u0438\u043c\u043e\u0441\u0442\u044c \u0441 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435\u043c \u0432 \u043a\u043e\u043d\u0442\u0435\u0439\u043d\u0435\u0440 - " + SidAuthFeaturesHolder2::class,
        )

        // Last lookup; once it succeeds, all sixteen types are in the registry's instance list and
        // the bundle is built without further container access.
        val sidAuthFeaturesHolder2 = resolveSingleton(
            container = container,
            clazz = SidAuthFeaturesHolder2::class,
        ) ?: throw DependencyNotFoundException(nameOf(SidAuthFeaturesHolder2::class.java))

        // Because every argument is named, reordering these lines changes nothing; only changing
        // the variable beside a parameter name changes which resolved object that field receives.
        return ResolvedComponents(
            subscribeToAuthEventsUseCase = httpClient,
            restoreAuthDataUseCase = authDependencies,
            clearAuthDataUseCase = authStorages,
            setAuthUIDUseCase = authRepository,
            createLoginUriUseCase = sidUriCreatorHolder,
            isSuccessAuthResultWebViewUseCase = authComponentHolder,
            setStandUseCase = ramStorageHolder,
            loginWithIDUseCase = databaseHelper,
            getSeamlessUriSchemeUseCase = sidAuthFeaturesHolder3,
            loginWithNativeWebViewUseCase = authFeaturesHolder2,
            reLoginAuthELKLiteUseCase = clock,
            loginWithSBOnlineUseCase = authFeaturesHolder,
            loginWithSIDToCustomTabsUseCase = tokenStore,
            getSbIDAuthResultUseCase = authSuccessGate,
            sendOtherAuthUseCase = sidAuthFeaturesHolder,
            loginWithPhoneNumberUseCase = sidAuthFeaturesHolder2
        )
    }

    // Returns the cached instance of the given type, creating and caching it via its
    // registered factory when none exists yet; returns null if the instance has another type.
    private fun <T : Any> resolveSingleton(
        container: DiContainer,
        clazz: KClass<T>,
    ): T? {
        // All state used here lives in the container's registry: the instances list serves as the
        // cache, and factories maps a KClass to a no-argument builder.
        val registry = container.registry
        // The cache lookup uses isInstance rather than exact class, so the first cached object
        // assignable to the type wins. For example, if the list holds one object that is an
        // instance of both X and Y and was cached while resolving X, resolving Y returns that same
        // object and Y's factory is never called.
        var instance: Any? = registry.instances.firstOrNull { clazz.isInstance(it) }
        // A null from the factory is treated the same as having no factory and ends in
        // DependencyNotFoundException, so no null is ever added to the cache here.
        if (instance == null) {
            // Unlike the cache scan, the factory lookup uses the exact KClass as a map key, so a
            // factory registered under a supertype or subtype of clazz is not found.
            instance = registry.factories[clazz]?.invoke()
                ?: throw DependencyNotFoundException(nameOf(clazz.java))
            // The new object is appended before its type is checked, so it stays cached even when
            // the check below yields null; later scans for any type it is an instance of will
            // return it.
            registry.instances.add(instance)
        }
        // For an object taken from the cache this check always passes, since it was chosen by the
        // same isInstance test. It can fail only for a freshly built factory result, and then null
        // goes back for invoke to turn into an exception.
        @Suppress("UNCHECKED_CAST")
        return if (clazz.isInstance(instance)) instance as T else null
    }
}
