/*
 * Function object that logs each request, then returns the Android Context held by the current
 * container.
 */
package app.di

import android.content.Context

object ContextProvider: () -> Context {
    override fun invoke(): Context {
        Logger2.logDebug("DI CONTAINER", "Запрошена зависимость с добавлением в контейнер - ${Context::class}")
        return currentContainer().get(Context::class)
    }
}
