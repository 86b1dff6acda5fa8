package app.di

import kotlinx.coroutines.CoroutineScope

/**
 * The SDK's two long-lived coroutine scopes ([AppComponent] holds them): the state scope, where
 * flows are collected, and the shared scope, where one-off work (saving, emitting events) runs.
 */
interface CoroutineScopes {
    fun getStateFlow(): CoroutineScope
    /**
     * Despite the names, both getters return scopes, not flows.
     */
    fun getSharedFlow(): CoroutineScope
}
