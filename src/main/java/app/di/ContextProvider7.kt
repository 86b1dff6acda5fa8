/*
 * Resolves a Context from the current app container on every invocation, looking up the container
 * again each time.
 */
package app.di

import android.content.Context

internal object ContextProvider7 : () -> Context {
    override fun invoke(): Context = DiContainer.resolve<Context>(AppContainers.getContainer())
}
