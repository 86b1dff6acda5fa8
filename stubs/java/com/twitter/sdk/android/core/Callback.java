/* Stand-in for Twitter Kit (com.twitter.sdk.android.core, not served by any registry here): only the members this app calls. It signs nobody in. */
package com.twitter.sdk.android.core;

/**
 * Receives the outcome of a request: exactly one of the two methods is called.
 */
public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
