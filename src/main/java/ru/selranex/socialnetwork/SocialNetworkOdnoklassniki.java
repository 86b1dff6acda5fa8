/*
 * Wraps the Odnoklassniki SDK as one network handler. The constructor creates the SDK instance
 * from the app id and key resources, showAuthorization requests a long-lived token for the
 * resource redirect URL, and handleActivityResult turns the OAuth result into login, cancel or
 * error calls on the listener.
 */
package ru.selranex.socialnetwork;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.OkListener;
import ru.ok.android.sdk.util.OkAuthType;
import ru.selranex.dgismobile.R;
import ru.selranex.logging.Log;

class SocialNetworkOdnoklassniki extends SocialNetwork {
    private static final String TAG = "Grym/SocNetOk";
    /**
     * ANY is passed to requestAuthorization and does not restrict how the SDK signs the user in.
     */
    private static final OkAuthType mAuthType = OkAuthType.ANY;

    private ru.ok.android.sdk.Odnoklassniki mOdnoklassniki;

    public SocialNetworkOdnoklassniki(Activity activity) {
        super(activity);


        // createInstance also sets up the shared instance that handleActivityResult later reaches
        // through getInstance, so that method relies on this constructor having run.
        mOdnoklassniki = ru.ok.android.sdk.Odnoklassniki.createInstance(activity,
                getActivity().getString(R.string.odnoklassniki_app_id),
                getActivity().getString(R.string.odnoklassniki_app_key));

        // The token check is started with callbacks that ignore both outcomes.
        mOdnoklassniki.checkValidTokens(new OkListener() {
            @Override
            public void onError(String s) {
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
            }
        });
    }

    // region API
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        try {
            Log.i(TAG, "handleActivityResult");
            // Only results for the SDK's own OAuth request code are handled; any other request
            // code is passed over.
            if (ru.ok.android.sdk.Odnoklassniki.getInstance().isActivityRequestOAuth(requestCode)) {
                final SocialNetworkListener socialNetworkListener = getSocialNetworkListener();
                ru.ok.android.sdk.Odnoklassniki.getInstance().onAuthActivityResult(requestCode, resultCode, data, new OkListener() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // A null JSON object produces no callback at all. A JSON object missing
                        // either key goes to the catch and is reported as an error.
                        if (json != null) {
                            try {
                                String oauthToken = json.getString("access_token");
                                String secret = json.getString("session_secret_key");
                                // Odnoklassniki provides no email here, so an empty string is
                                // passed.
                                socialNetworkListener.login(oauthToken, secret, "");
                            } catch (JSONException e) {
                                Log.e(TAG, e.toString());
                                socialNetworkListener.error(e.toString());
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // "access_denied" is treated as the user cancelling. Any other message is
                        // reported as an error. A null error string would throw inside this
                        // callback, outside the outer catch.
                        if (error.equals("access_denied")) {
                            socialNetworkListener.cancel();
                        }
                        else {
                            socialNetworkListener.error(error);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            Log.e(TAG, "Exception in handleActivityResult(): ", e);
        }
        return result;
    }

    @Override
    public void logOut() {
        try {
            Log.i(TAG, "logOut");
            // Clears the stored tokens so that the next showAuthorization asks for sign-in again.
            mOdnoklassniki.clearTokens();
        } catch (Throwable e) {
            Log.e(TAG, "Exception in logOut(): ", e);
        }
    }

    @Override
    public void showAuthorization() {
        try {
            Log.i(TAG, "showAuthorization");
            String redirectUrl = getActivity().getString(R.string.odnoklassniki_redirect_url);
            mOdnoklassniki.requestAuthorization(getActivity(), redirectUrl, mAuthType, "LONG_ACCESS_TOKEN");
        } catch (Throwable e) {
            Log.e(TAG, "Exception in login(): ", e);
        }
    }

    @Override
    public void loginHint(String hint) {
        // Empty
    }
    // endregion
}
