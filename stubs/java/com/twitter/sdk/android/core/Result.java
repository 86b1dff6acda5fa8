/* Stand-in for Twitter Kit (com.twitter.sdk.android.core, not served by any registry here): only the members this app calls. It signs nobody in. */
package com.twitter.sdk.android.core;

/**
 * The value a successful request produced.
 */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
