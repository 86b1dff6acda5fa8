/*
 * Returns the Context resolved from the current container on every invocation, with no caching.
 */
package app.di

import android.content.Context

object ContextProvider6 : () -> Context {
    override operator fun invoke(): Context {
        val diContainer = currentContainer()
        val container =  diContainer
        return container.resolveMustHave()
    }
}
