/*
 * Gets the Context from a container created again on every call.
 */
package app.di

import android.content.Context

internal object ContextProvider4 : () -> Context {
    override fun invoke(): Context = DiContainer2.instance.create().get(Context::class)
}
