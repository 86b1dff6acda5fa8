package app.di;

/**
 * Constructing this class runs ServiceRegistry.registerDependencies as a side effect.
 */
public final class Bootstrapper {
    public Bootstrapper() {
        ServiceRegistry.registerDependencies();
    }
}
