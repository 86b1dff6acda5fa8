/*
 * Effect factory for a DisposableEffect: each invocation returns a new WebViewDisposable over the
 * held AppStateHolder and flag.
 */
package app.di

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

class DisposableEffectFactory2(
    private val scope: AppStateHolder,
    private val flag: MutableState<*>
) : (DisposableEffectScope) -> WebViewDisposable {

    /**
     * The effect scope argument is not used.
     */
    override fun invoke(disposableEffectScope: DisposableEffectScope): WebViewDisposable {
        return WebViewDisposable(scope, flag)
    }
}
