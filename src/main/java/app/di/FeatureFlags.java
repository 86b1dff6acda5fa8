package app.di;

import lang.Lazy;
import lang.LazyFactory;
import lang.LazyThreadSafetyMode;

/**
 * The lazy provider is resolved once under a lock. The flag is a plain mutable static.
 */
public abstract class FeatureFlags {
    public static final Lazy featureLazy = LazyFactory.lazy(LazyThreadSafetyMode.SYNCHRONIZED, FeatureFlagProvider.instance);
    public static boolean featureEnabled;
}
