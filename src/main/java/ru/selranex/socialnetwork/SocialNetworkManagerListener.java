/*
 * Default receiver for the manager's forwarded sign-in events. Each method only logs the network
 * name and message, and writes a placeholder for null, so a subclass can override just the events
 * it cares about.
 */
package ru.selranex.socialnetwork;

import ru.selranex.logging.Log;

public class SocialNetworkManagerListener {
    private static final String TAG = "Grym/SocNetMgrListener";

    // region API
    public void login(SocialNetworkManager.NetworkType networkType, String dgisToken, String secret, String email, String name, String redirectUri, String clientId) {
        Log.i(TAG, "login: " + (networkType == null ? "<null>" : networkType.name()));
    }

    public void cancel(SocialNetworkManager.NetworkType networkType) {
        Log.i(TAG, "cancel: " + (networkType == null ? "<null>" : networkType.name()));
    }

    public void error(SocialNetworkManager.NetworkType networkType, String errorMessage) {
        Log.i(TAG, "error: " + (networkType == null ? "<null>" : networkType.name())
                + ", message: " + (errorMessage == null ? "<null>" : errorMessage));
    }
    // endregion
}
