/*
 * Supplies a SecureSharedPrefs built around the container's Context. The Context comes from the
 * registry's instances, or from its factory and is then cached in instances; every call wraps it
 * in a new SecureSharedPrefs.
 */
package app.di

import android.content.Context

internal class ContextProvider8(private val container: DiContainer) :
    () -> SecureSharedPrefs {

    override fun invoke(): SecureSharedPrefs {
        Logger2.logDebug(
            "DI CONTAINER", "Запрошена зависимость с " +
                    "добавлением в контейнер - ${Context::class}"
        )
        container.registry.run {
            var dependency = instances.find { dependency ->
                dependency is Context
            }
            if (dependency == null) {
                dependency = factories[Context::class]?.invoke()
                    ?: throw DependencyNotFoundException(dependencyName(Context::class.java))
                instances.add(dependency)
            }
            // Throws if the factory produced something other than a Context.
            return@run (dependency as? Context)
                ?: throw DependencyNotFoundException(dependencyName(Context::class.java))
        }.also { context ->
            return SecureSharedPrefs(context)
        }
    }
}
