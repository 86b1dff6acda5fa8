/* Stand-in for Twitter Kit (com.twitter.sdk.android.core, not served by any registry here): only the members this app calls. It signs nobody in. */
package com.twitter.sdk.android.core;

/**
 * Holds the configuration handed to {@link #initialize(TwitterConfig)}.
 */
public final class Twitter {
    private static volatile TwitterConfig sConfig = null;

    private Twitter() {
    }

    public static void initialize(TwitterConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("config is null");
        }
        sConfig = config;
    }

    static boolean isInitialized() {
        return sConfig != null;
    }
}
