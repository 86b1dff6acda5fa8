/*
 * Wraps the SID SDK as one network handler. The constructor initializes the SDK and picks the
 * staging or production client ids by a launch option. showAuthorization and loginHint each
 * configure the SDK with their own client id, build an authorization URI and open it.
 * handleActivityResult accepts only auth deep links and reports the parsed outcome to the
 * listener.
 */
package ru.selranex.socialnetwork;

import sidauth.SidAuthResult;
import sid.SidSdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import ru.selranex.dgismobile.DeeplinkDetector;
import ru.selranex.dgismobile.R;
import ru.selranex.logging.Log;
import ru.selranex.qsdk.V4options;

public class SocialNetworkSID extends SocialNetwork {
    private static final String TAG = "Grym/SocNetSID";
    /**
     * Requested claims, passed as the scope argument in both URI builds.
     */
    private static final String SCOPE = "openid name mobile email email_confirmed";

    private String CLIENT_ID;
    private String LOGIN_HINT_CLIENT_ID;
    private String REDIRECT_ID;

    public SocialNetworkSID(Activity activity) {
        super(activity);

        SidSdk.Initializer.INSTANCE.initialize(activity.getApplication());
        REDIRECT_ID = getActivity().getString(R.string.sid_redirect_url);
        // When the "--sid-stage-client-id" option is present, both the regular and the login-hint
        // client ids come from the stage resources; otherwise both come from the production
        // resources. The redirect URL is the same in both cases.
        if (V4options.contains(activity.getApplication(), "--sid-stage-client-id")) {
            CLIENT_ID = getActivity().getString(R.string.sid_client_stage_id);
            LOGIN_HINT_CLIENT_ID = getActivity().getString(R.string.sid_login_hint_client_stage_id);
        } else {
            CLIENT_ID = getActivity().getString(R.string.sid_client_id);
            LOGIN_HINT_CLIENT_ID = getActivity().getString(R.string.sid_login_hint_client_id);
        }
    }

    // region API
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        try {
            Log.i(TAG, "handleActivityResult");

            // An intent without data, or with a URI that DeeplinkDetector does not see as an auth
            // link, is left for the other networks by returning false.
            if (data == null) {
                return false;
            }

            Uri uri = data.getData();

            if (uri == null || !DeeplinkDetector.isAuth(uri)) {
                return false;
            }

            SidAuthResult authResult = SidSdk.Flow.INSTANCE.parseResult(data);
            SocialNetworkListener socialNetworkListener = getSocialNetworkListener();

            // isSuccessful can be null, so it is checked before unboxing. A failure without a
            // message sends no callback but still marks the result as handled.
            if (authResult.isSuccessful() != null && authResult.isSuccessful()) {
                socialNetworkListener.loginWithID(authResult.getAccessToken(), REDIRECT_ID, authResult.getSecretKey());
            } else if (authResult.getErrorMessage() != null && !authResult.getErrorMessage().isEmpty()) {
                socialNetworkListener.error(authResult.getErrorMessage());
            }

            result = true;
        } catch (Throwable e) {
            Log.e(TAG, "Exception in handleActivityResult(): ", e);
        }
        return result;
    }

    @Override
    public void logOut() {
        Log.i(TAG, "logOut");
    }

    @Override
    public void loginHint(String hint) {
        try {
            Log.i(TAG, "loginHint");
            // The login-hint flow uses its own client id, so the SDK is reconfigured before each
            // use. showAuthorization switches it back.
            SidSdk.ClientConfig.INSTANCE.configure(LOGIN_HINT_CLIENT_ID, null, null, null, null);
            SidSdk.Flow flow = SidSdk.Flow.INSTANCE;
            // The hint goes in the last argument. The flow is opened with openAuthorization, which
            // takes a plain Activity.
            Uri uri = flow.buildAuthUri(LOGIN_HINT_CLIENT_ID, SCOPE, "vimilgcmql", LOGIN_HINT_CLIENT_ID, REDIRECT_ID, null, null, null, null, hint);
            flow.openAuthorization(getActivity(), uri);
        } catch (Throwable e) {
            Log.e(TAG, "Exception in loginHint(): ", e);
        }
    }

    @Override
    public void showAuthorization() {
        try {
            Log.i(TAG, "showAuthorization");
            // The main client id is configured again here, because loginHint may have left the
            // login-hint client id in place.
            SidSdk.ClientConfig.INSTANCE.configure(CLIENT_ID, null, null, null, null);

            SidSdk.Flow flow = SidSdk.Flow.INSTANCE;
            Uri uri = flow.buildAuthUri(CLIENT_ID, SCOPE, "vimilgcmql", CLIENT_ID, REDIRECT_ID, null, null, null, null, null);
            // startAuthorization needs a FragmentActivity. Any other Activity fails the cast, and
            // the catch only logs it.
            flow.startAuthorization((FragmentActivity) getActivity(), uri);
        } catch (Throwable e) {
            Log.e(TAG, "Exception in showAuthorization(): ", e);
        }
    }
    // endregion
}
