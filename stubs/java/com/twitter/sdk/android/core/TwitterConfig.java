/* Stand-in for Twitter Kit (com.twitter.sdk.android.core, not served by any registry here): only the members this app calls. It signs nobody in. */
package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Holds the application context and the auth config that were set on the builder.
 */
public final class TwitterConfig {
    private final Context mContext;
    private final TwitterAuthConfig mAuthConfig;

    private TwitterConfig(Context context, TwitterAuthConfig authConfig) {
        mContext = context;
        mAuthConfig = authConfig;
    }

    public static final class Builder {
        private final Context mContext;
        private TwitterAuthConfig mAuthConfig = null;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("context is null");
            }
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            mAuthConfig = authConfig;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(mContext, mAuthConfig);
        }
    }
}
