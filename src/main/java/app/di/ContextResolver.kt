/*
 * Resolves an Android Context on each invoke, creating a new container from the factory every
 * time.
 */
package app.di

import android.content.Context

// провайдер Context из DI-контейнера
object ContextResolver : () -> Context {
    override fun invoke(): Context {
        val container = DiContainerFactory.create()
        val dependency = DiContainer.resolve<Context>(container = container)
		return dependency
    }
 }
