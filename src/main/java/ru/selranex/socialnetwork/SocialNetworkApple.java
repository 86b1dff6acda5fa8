package ru.selranex.socialnetwork;

import android.app.Activity;

/**
 * Apple sign-in. Its SDK is not available here, so it signs nobody in.
 */
class SocialNetworkApple extends SocialNetworkUnavailable {
    /**
     * Only the log tag and the name shown in errors set it apart.
     */
    public SocialNetworkApple(Activity activity) {
        super(activity, "Grym/SocNetApple", "Apple");
    }
}
