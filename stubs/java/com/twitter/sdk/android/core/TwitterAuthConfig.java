/* Stand-in for Twitter Kit (com.twitter.sdk.android.core, not served by any registry here): only the members this app calls. It signs nobody in. */
package com.twitter.sdk.android.core;

/**
 * The app's consumer key and secret.
 */
public final class TwitterAuthConfig {
    private final String mConsumerKey;
    private final String mConsumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
    }
}
