/* Stand-in for Twitter Kit (com.twitter.sdk.android.core, not served by any registry here): only the members this app calls. It signs nobody in. */
package com.twitter.sdk.android.core;

/**
 * Keeps the active session in memory. Nothing sets one in this app, since sign-in is not
 * available, so {@link #getActiveSession()} returns null unless a session was set.
 */
public final class SessionManager<T> {
    private T mActiveSession = null;

    SessionManager() {
    }

    public synchronized T getActiveSession() {
        return mActiveSession;
    }

    public synchronized void setActiveSession(T session) {
        if (session == null) {
            throw new IllegalArgumentException("session is null");
        }
        mActiveSession = session;
    }

    public synchronized void clearActiveSession() {
        mActiveSession = null;
    }
}
