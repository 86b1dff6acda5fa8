package ru.selranex.socialnetwork;

import android.app.Activity;
import android.content.Context;

import ru.selranex.logging.Log;

/**
 * Facebook sign-in. SocialNetworkManager reaches it by reflection (the constructor and
 * initializeSdk), so it is public. The Facebook SDK is not available here, so it signs nobody
 * in.
 */
public class SocialNetworkFacebook extends SocialNetworkUnavailable {
    private static final String TAG = "Grym/SocNetFacebook";

    public SocialNetworkFacebook(Activity activity) {
        super(activity, TAG, "Facebook");
    }

    /**
     * Static and public for the reflective call; it only logs, so calling it more than once
     * changes nothing.
     */
    public static void initializeSdk(Context context) {
        Log.i(TAG, "initializeSdk: Facebook SDK is not available");
    }
}
