/*
 * Implements Twitter sign-in and sign-out for the shared social network base class. The Twitter
 * SDK is initialized on first use from key and secret string resources. showAuthorization starts
 * the SDK authorization flow, and the hosting activity must forward its result through
 * handleActivityResult. The SDK callback then hands the session token and secret, or an error
 * text, to the registered listener. logOut clears WebView cookies and the stored active session.
 */
package ru.selranex.socialnetwork;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import ru.selranex.logging.Log;
import ru.selranex.reslib.R;

class SocialNetworkTwitter extends SocialNetwork {
    private static final String TAG = "Grym/SocNetTwitter";
    /**
     * Null until getTwitterAuth first runs; once it is non-null, Twitter.initialize has also been
     * called.
     */
    private TwitterAuthClient mAuth = null;

    public SocialNetworkTwitter(Activity activity) {
        super(activity);
    }

    private void clearCookies() {
        // Removes the cookies of every WebView in the app, not only Twitter's; flush then persists
        // the removal.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    private TwitterAuthClient getTwitterAuth() {
        if (mAuth == null) {
            // Init Twitter API
            String twitterKey = getActivity().getString(R.string.twitter_key);
            String twitterSecret = getActivity().getString(R.string.twitter_secret);

            TwitterConfig config = new TwitterConfig.Builder(getActivity())
                    .twitterAuthConfig(new TwitterAuthConfig(twitterKey, twitterSecret))
                    .build();
            Twitter.initialize(config);
            mAuth = new TwitterAuthClient();
        }

        return mAuth;
    }

    private TwitterCore getTwitterCore() {
        // TwitterCore.getInstance needs an initialized SDK, so initialization runs first if it has
        // not happened yet.
        if (mAuth == null) {
            getTwitterAuth();
        }

        return TwitterCore.getInstance();
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Log.i(TAG, "handleActivityResult");
            // The auth client completes the pending authorize call from this result, which leads
            // to the callbacks set in showAuthorization.
            getTwitterAuth().onActivityResult(requestCode, resultCode, data);
        } catch (Throwable e) {
            Log.e(TAG, "Error: ", e);
        }
        // Always returns false, even when the result belonged to the Twitter flow.
        return false;
    }

    @Override
    public void logOut() {
        Log.i(TAG, "logOut");
        TwitterCore twitterCore = getTwitterCore();

        TwitterSession session = twitterCore.getSessionManager().getActiveSession();

        // With no active session nothing is cleared, the cookies included.
        if (session != null) {
            clearCookies();
            twitterCore.getSessionManager().clearActiveSession();
        } else {
            Log.i(TAG, "logOut: session is null!");
        }
    }

    @Override
    public void showAuthorization() {
        Log.d(TAG, "showAuthorization");
        getTwitterAuth().authorize(getActivity(), new Callback<TwitterSession>() {
            @Override
            public void failure(final TwitterException exception) {
                Log.i(TAG, "failure");
                SocialNetworkListener listener = getSocialNetworkListener();
                if (listener != null) {
                    listener.error(exception.toString());
                } else {
                    Log.w(TAG, "failure: the listener is null!");
                }
            }

            @Override
            public void success(final Result<TwitterSession> result) {
                Log.i(TAG, "success");
                SocialNetworkListener listener = getSocialNetworkListener();
                if (listener != null) {
                    TwitterAuthToken authToken = result.data.getAuthToken();
                    // The third argument is always an empty string here.
                    listener.login(authToken.token, authToken.secret, "");
                } else {
                    Log.w(TAG, "success: the listener is null!");
                }
            }
        });
    }
}
