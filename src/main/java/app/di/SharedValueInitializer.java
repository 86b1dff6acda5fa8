package app.di;

import kotlin.jvm.functions.Function0;
import shared.SharedValue;

/**
 * Makes the value behind AppGlobals.sharedLazy on its first access.
 */
public final class SharedValueInitializer implements Function0<SharedValue> {
    public static final SharedValueInitializer instance = new SharedValueInitializer();

    private SharedValueInitializer() {
    }

    @Override
    public SharedValue invoke() {
        // Each call returns a new SharedValue; a single shared value depends on the lazy holder
        // calling this only once.
        return new SharedValue();
    }
}
