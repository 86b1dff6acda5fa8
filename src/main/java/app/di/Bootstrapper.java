package app.di;

/**
 * Constructing this class runs SdkInitializer.init as a side effect.
 */
public final class Bootstrapper {
    public Bootstrapper() {
        SdkInitializer.init();
    }
}
