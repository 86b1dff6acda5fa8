/* Stand-in for Twitter Kit (com.twitter.sdk.android.core, not served by any registry here): only the members this app calls. It signs nobody in. */
package com.twitter.sdk.android.core;

/**
 * Keeps the active session in memory. Sign-in is not available, so none is ever set and
 * {@link #getActiveSession()} returns null.
 */
public final class SessionManager<T> {
    private T mActiveSession = null;

    SessionManager() {
    }

    public synchronized T getActiveSession() {
        return mActiveSession;
    }

    public synchronized void clearActiveSession() {
        mActiveSession = null;
    }
}
