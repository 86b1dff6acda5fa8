/*
 * Wraps the VK SDK as one network handler. showAuthorization ends any current VK session and
 * starts a login that asks for email and offline access. handleActivityResult passes the result to
 * the SDK together with a shared callback. That callback turns the returned token into login,
 * cancel or error calls on the listener.
 */
package ru.selranex.socialnetwork;

import com.vk.api.sdk.VK;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import com.vk.api.sdk.exceptions.VKAuthException;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import ru.selranex.logging.Log;

class SocialNetworkVkontakte extends SocialNetwork {
    private static final String TAG = "Grym/SocNetVK";

    public SocialNetworkVkontakte(Activity activity) {
        super(activity);
    }

    // region API
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        try {
            Log.i(TAG, "handleActivityResult");
            // The SDK's return value says whether this was a VK result, and the manager uses it to
            // stop offering the result to other networks.
            result = VK.onActivityResult(requestCode, resultCode, data, mVkAccessTokenVKCallback);
        } catch (Throwable e) {
            Log.e(TAG, "Exception in handleActivityResult: ", e);
        }
        return result;
    }

    @Override
    public void logOut() {
        try {
            Log.i(TAG, "logOut");
            // Logs out only when the SDK reports an active session.
            if (VK.isLoggedIn()) {
                VK.logout();
            }
        }
        catch (Throwable e) {
            Log.e(TAG, "Exception in logOut: ", e);
        }
    }

    @Override
    public void showAuthorization() {
        try {
            Log.i(TAG, "showAuthorization");

            // Called again even though the manager also logs out first, so direct callers get a
            // fresh session too.
            logOut();

            ArrayList<VKScope> listScope = new ArrayList<VKScope>();
            listScope.add(VKScope.EMAIL);
            // OFFLINE is requested together with EMAIL.
            listScope.add(VKScope.OFFLINE);
            VK.login(getActivity(), listScope);
        } catch (Throwable e) {
            Log.e(TAG, "Exception in login: ", e);
        }
    }

    @Override
    public void loginHint(String hint) {
        // Empty
    }
    // endregion

    // Private members
    private final VKAuthCallback mVkAccessTokenVKCallback = new VKAuthCallback()
    {
        @Override
        public void onLogin(VKAccessToken result) {
            try {
                Log.i(TAG, "onResult");
                SocialNetworkListener socialNetworkListener = getSocialNetworkListener();
                if (socialNetworkListener == null) {
                    Log.w(TAG, "onResult: the listener is null!");
                    return;
                }
                Bundle b = new Bundle();
                result.fillBundle(b);
                // The token is read back from the nested "vk_access_token" bundle written by
                // fillBundle. If that bundle is missing, the lookup throws and the catch reports
                // the failure as an error.
                Bundle accessToken = b.getBundle("vk_access_token");
                socialNetworkListener.login(accessToken.getString("access_token"), accessToken.getString("secret"), accessToken.getString("email"));
            } catch (Throwable e) {
                Log.e(TAG, "Exception in VKCallback.onLogin: ", e);
                SocialNetworkListener socialNetworkListener = getSocialNetworkListener();
                if (socialNetworkListener != null) {
                    socialNetworkListener.error(e.toString());
                }
            }
        }

        @Override public void onLoginFailed(VKAuthException authException) {
            Log.i(TAG, "onLoginFailed");
            try {
                SocialNetworkListener socialNetworkListener = getSocialNetworkListener();
                if (socialNetworkListener == null) {
                    Log.w(TAG, "onResult: the listener is null!");
                    return;
                }
                // Only the exact message "Auth canceled" counts as the user cancelling. Every
                // other failure, including a null message, is reported as an error with the
                // exception text.
                if ("Auth canceled".equals(authException.getMessage())) {
                    socialNetworkListener.cancel();
                }
                else {
                    socialNetworkListener.error("VK authException: " + authException.toString());
                }
            } catch (Throwable e) {
                Log.e(TAG, "Exception in VKCallback.onLoginFailed: ", e);
            }
        }
    };

}
