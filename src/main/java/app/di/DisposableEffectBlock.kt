package app.di

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

/**
 * Each invocation creates a WebViewDisposable that holds the store and state for cleanup when the
 * effect leaves composition.
 */
class DisposableEffectBlock(private val store: AppStateHolder, private val state: MutableState<*>) :
    (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        return WebViewDisposable(store, state)
    }
}
