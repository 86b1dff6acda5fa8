package app.di

import V.DisposableEffectScope
import V.X_2

class DisposableEffectFactory2(
    private val scope: AppStateHolder,
    private val flag: X_2<*>
) : (DisposableEffectScope) -> WebViewDisposable {

    /**
     * The effect scope argument is ignored; every call returns a new WebViewDisposable over the
     * same scope and flag.
     */
    override fun invoke(disposableEffectScope: DisposableEffectScope): WebViewDisposable {
        return WebViewDisposable(scope, flag)
    }
}
