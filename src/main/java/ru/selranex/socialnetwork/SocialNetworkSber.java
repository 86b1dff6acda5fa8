/*
 * A social network whose authorization request does nothing and whose logout only writes a log
 * line. It handles no activity results, because handleActivityResult always returns false.
 */
package ru.selranex.socialnetwork;

import android.app.Activity;
import android.content.Intent;

import ru.selranex.logging.Log;

class SocialNetworkSber extends SocialNetwork {
    private static final String TAG = "Grym/SocNetSber";

    public SocialNetworkSber(Activity activity) {
        super(activity);
    }

    @Override
    public void showAuthorization() {

    }

    @Override
    public void logOut() {
        Log.i(TAG, "logOut");
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
