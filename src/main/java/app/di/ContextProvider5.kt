/*
 * Builds a new ConfigStorage on each call from the Context the container resolves.
 */
package app.di

import android.content.Context

internal class ContextProvider5(
    private val container: DiContainer
) : () -> ConfigStorage {
    override fun invoke(): ConfigStorage {
        return ConfigStorage(container.resolve(Context::class))
    }
}
