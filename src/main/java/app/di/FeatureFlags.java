/*
 * Holds a synchronized lazy feature-flag source and a static mutable flag that is false until some
 * code assigns it.
 */
package app.di;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public abstract class FeatureFlags {
    public static final Lazy featureLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, FeatureFlagsProvider.INSTANCE);
    public static boolean featureEnabled;
}
