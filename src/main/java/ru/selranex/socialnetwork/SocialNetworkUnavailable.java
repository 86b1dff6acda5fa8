package ru.selranex.socialnetwork;

import android.app.Activity;
import android.content.Intent;

import ru.selranex.logging.Log;

/**
 * A sign-in network whose SDK is not available here. It signs nobody in: an authorization
 * request is answered with an error through the listener.
 */
abstract class SocialNetworkUnavailable extends SocialNetwork {
    private final String mTag;
    private final String mName;

    SocialNetworkUnavailable(Activity activity, String tag, String name) {
        super(activity);
        mTag = tag;
        mName = name;
    }

    // region API
    @Override
    public void showAuthorization() {
        Log.w(mTag, "showAuthorization: " + mName + " sign-in is not available");
        // With no listener, the request ends with the log line alone and nothing is thrown.
        SocialNetworkListener listener = getSocialNetworkListener();
        if (listener != null) {
            listener.error(mName + " sign-in is not available");
        }
    }

    @Override
    public void logOut() {
        Log.i(mTag, "logOut");
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Never claims a result, since this network starts no activity of its own.
        return false;
    }
    // endregion
}
