/* Stand-in for Twitter Kit (com.twitter.sdk.android.core, not served by any registry here): only the members this app calls. It signs nobody in. */
package com.twitter.sdk.android.core;

/**
 * A signed-in user's session: its OAuth token.
 */
public final class TwitterSession {
    private final TwitterAuthToken mAuthToken;

    public TwitterSession(TwitterAuthToken authToken) {
        if (authToken == null) {
            throw new IllegalArgumentException("authToken is null");
        }
        mAuthToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return mAuthToken;
    }
}
