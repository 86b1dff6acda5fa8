/* Stand-in for Twitter Kit (com.twitter.sdk.android.core, not served by any registry here): only the members this app calls. It signs nobody in. */
package com.twitter.sdk.android.core;

/**
 * Owns the session manager. Usable once {@link Twitter#initialize(TwitterConfig)} has run.
 */
public final class TwitterCore {
    private static final TwitterCore sInstance = new TwitterCore();

    private final SessionManager<TwitterSession> mSessionManager = new SessionManager<>();

    private TwitterCore() {
    }

    /** @throws IllegalStateException if Twitter.initialize has not been called */
    public static TwitterCore getInstance() {
        if (!Twitter.isInitialized()) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return sInstance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return mSessionManager;
    }
}
