/*
 * Base callback for one network's sign-in outcome, whose default methods only log. Both short
 * login overloads forward to the six-argument login and fill the fields they lack with empty
 * strings, so a subclass that overrides the six-argument form receives every successful sign-in.
 */
package ru.selranex.socialnetwork;

import ru.selranex.logging.Log;

class SocialNetworkListener {
    private static final String TAG = "Grym/SocNetListener";

    // region API
    public void login(String dgisToken, String secret, String email) {
        login(dgisToken, secret, email, "", "", "");
    }

    public void loginWithID(String dgisToken, String redirectUri, String clientId) {
        login(dgisToken, "", "", "", redirectUri, clientId);
    }

    // SSO-specific method
    public void login(String dgisToken, String secret, String email, String name, String redirectUri, String clientId) {
        Log.i(TAG, "login");
    }

    public void cancel() {
        Log.i(TAG, "cancel");
    }

    public void error(String errorMessage) {
        Log.i(TAG, "error: " + (errorMessage == null ? "<null>" : errorMessage));
    }
    // endregion
}
