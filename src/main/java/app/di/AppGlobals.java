package app.di;

import kotlin.jvm.functions.Function1;

/**
 * Process-wide mutable globals shared across the SDK.
 */
public abstract class AppGlobals {
    // The three globals below are kept as text only: their types and initializers
    // (shared.SharedValue, EmptyDispatch, SharedValueInitializer) exist nowhere in the tree, and
    // nothing reads them. Only handler is live.
    // public static SharedValue sharedValue;
    /**
     * Replaceable at runtime, since the field is not final. The default ignores the value.
     */
    public static Function1 handler = NoOpUnitAction.INSTANCE;
    // public static final EmptyDispatch emptyDispatch = EmptyDispatch.instance;
    /*
     * Initialized on first access. The default lazy mode is used here, not the explicit
     * SYNCHRONIZED mode used elsewhere.
     */
    // public static final Lazy sharedLazy = LazyKt.lazy(SharedValueInitializer.instance);
}
