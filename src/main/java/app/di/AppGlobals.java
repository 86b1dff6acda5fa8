/*
 * Process-wide static state: sharedValue stays null until it is assigned, handler starts as a
 * no-op action, and sharedLazy is built on first access.
 */
package app.di;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;
import shared.SharedValue;

public abstract class AppGlobals {
    public static SharedValue sharedValue;
    public static Function1 handler = NoOpUnitAction.INSTANCE;
    public static final EmptyDispatch emptyDispatch = EmptyDispatch.instance;
    public static final Lazy sharedLazy = LazyKt.lazy(SharedValueInitializer.instance);
}
