package app.di;

import coroutines.CoroutineScope;
import lang.Lazy;
import lang.LazyFactory;

/**
 * Holds lazily created coroutine scopes for the component.
 */
public final class AppComponent implements CoroutineScopes {
    public final Lazy dispatcherLazy;
    public final Lazy sharedFlowLazy;
    public final Lazy stateFlowLazy;

    public AppComponent() {
        // The results of this lazy and the one for ContainerScopeProvider are not stored, so
        // neither can ever be read or computed.
        LazyFactory.lazy(new ScopeFactory(this));
        this.sharedFlowLazy = LazyFactory.lazy(new CoroutineScopeProvider(this));
        this.stateFlowLazy = LazyFactory.lazy(new CoroutineScopeFactory(this));
        LazyFactory.lazy(new ContainerScopeProvider(this));
        // Each lazy is computed on first access, not at construction.
        this.dispatcherLazy = LazyFactory.lazy(SecurePrefsFactory.instance);
    }

    public final CoroutineScope getStateFlow() {
        return (CoroutineScope) this.stateFlowLazy.getValue();
    }

    public final CoroutineScope getSharedFlow() {
        return (CoroutineScope) this.sharedFlowLazy.getValue();
    }
}
