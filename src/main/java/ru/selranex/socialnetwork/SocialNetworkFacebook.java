package ru.selranex.socialnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ru.selranex.logging.Log;

/**
 * Facebook sign-in. SocialNetworkManager reaches it by reflection (the constructor and
 * initializeSdk), so it is public. The Facebook SDK is not part of this build, so it signs nobody
 * in: an authorization request is answered with an error through the listener.
 */
public class SocialNetworkFacebook extends SocialNetwork {
    private static final String TAG = "Grym/SocNetFacebook";

    public SocialNetworkFacebook(Activity activity) {
        super(activity);
    }

    public static void initializeSdk(Context context) {
        Log.i(TAG, "initializeSdk: Facebook SDK is not available");
    }

    // region API
    @Override
    public void showAuthorization() {
        Log.w(TAG, "showAuthorization: Facebook sign-in is not available");
        SocialNetworkListener listener = getSocialNetworkListener();
        if (listener != null) {
            listener.error("Facebook sign-in is not available");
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
