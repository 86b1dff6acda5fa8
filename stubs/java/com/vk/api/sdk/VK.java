/* Stand-in for the VK SDK (com.vk.api.sdk, not served by any registry here): only the members this app calls. It signs nobody in. */
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;

import java.util.Collection;

/**
 * VK sign-in. Sign-in is not available in this build: {@link #login} starts no activity and only
 * marks a login as asked for; the next {@link #onActivityResult} reports that login as failed
 * (or cancelled).
 * No token is ever stored, so {@link #isLoggedIn()} stays false.
 */
public final class VK {
    private static Context sContext = null;
    private static boolean sLoginPending = false;

    private VK() {
    }

    public static synchronized void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Marks a login as asked for; signs nobody in and starts no activity. */
    public static synchronized void login(Activity activity, Collection<VKScope> scopes) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        sLoginPending = true;
    }

    /**
     * Reports a pending login as failed through the callback ("Auth canceled" when the user
     * cancelled). Returns whether the result was meant
     * for VK: never, since VK starts no activity here, so the caller may hand it on.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        boolean pending;
        synchronized (VK.class) {
            pending = sLoginPending;
            sLoginPending = false;
        }
        if (pending && callback != null) {
            callback.onLoginFailed(new VKAuthException(resultCode == Activity.RESULT_CANCELED
                    ? "Auth canceled" : "VK sign-in is not available in this build"));
        }
        return false;
    }

    /** No token is ever stored. */
    public static boolean isLoggedIn() {
        return false;
    }

    /** There is no stored token to drop. */
    public static void logout() {
    }
}
