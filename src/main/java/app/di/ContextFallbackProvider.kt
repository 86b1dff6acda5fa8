/*
 * Supplies an Android Context by resolving it from the container that AppContainers.getContainer()
 * returns at each call.
 */
package app.di

import android.content.Context

internal object ContextFallbackProvider : () -> Context {
    override fun invoke(): Context = DiContainer.resolve<Context>(AppContainers.getContainer())
}
