package ru.selranex.socialnetwork;

import android.app.Activity;

/**
 * Google sign-in. Its SDK is not available here, so it signs nobody in.
 */
class SocialNetworkGooglePlus extends SocialNetworkUnavailable {
    /**
     * Only the log tag and the name shown in errors set it apart.
     */
    public SocialNetworkGooglePlus(Activity activity) {
        super(activity, "Grym/SocNetGoogle", "Google");
    }
}
