/*
 * Returns the Context taken from the container that DiContainerFactory.create() returns on each
 * call.
 */
package app.di

import android.content.Context

public object ContextProvider2 : Function0<Context> {
    override fun invoke(): Context =
        DiContainerFactory.create().get(Context::class)
}
