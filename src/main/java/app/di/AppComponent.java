/*
 * Supplies coroutine scopes that are built on demand through Kotlin lazy values. Without an
 * explicit mode these lazy values synchronize, so each factory runs at most once per component.
 * getStateFlow and getSharedFlow read their lazy value on every call. The scope is created on the
 * first access and the same scope is returned after that.
 */
package app.di;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlinx.coroutines.CoroutineScope;

public final class AppComponent implements CoroutineScopes {
    public final Lazy dispatcherLazy;
    public final Lazy sharedFlowLazy;
    public final Lazy stateFlowLazy;

    public AppComponent() {
        LazyKt.lazy(new ScopeFactory(this));
        this.sharedFlowLazy = LazyKt.lazy(new CoroutineScopeProvider(this));
        this.stateFlowLazy = LazyKt.lazy(new CoroutineScopeFactory(this));
        LazyKt.lazy(new ContainerScopeProvider(this));
        this.dispatcherLazy = LazyKt.lazy(SecurePrefsFactory.INSTANCE);
    }

    /**
     * The cast requires the factory to produce a CoroutineScope, or a ClassCastException is thrown
     * here.
     */
    public final CoroutineScope getStateFlow() {
        return (CoroutineScope) this.stateFlowLazy.getValue();
    }

    public final CoroutineScope getSharedFlow() {
        return (CoroutineScope) this.sharedFlowLazy.getValue();
    }
}
