package ru.selranex.socialnetwork;

import android.app.Activity;
import android.content.Intent;

import ru.selranex.logging.Log;

/**
 * Apple sign-in. Its SDK is not part of this build, so it signs nobody in: an authorization request
 * is answered with an error through the listener.
 */
class SocialNetworkApple extends SocialNetwork {
    private static final String TAG = "Grym/SocNetApple";

    public SocialNetworkApple(Activity activity) {
        super(activity);
    }

    // region API
    @Override
    public void showAuthorization() {
        Log.w(TAG, "showAuthorization: Apple sign-in is not available");
        SocialNetworkListener listener = getSocialNetworkListener();
        if (listener != null) {
            listener.error("Apple sign-in is not available");
        }
    }

    @Override
    public void logOut() {
        Log.i(TAG, "logOut");
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
    // endregion
}
