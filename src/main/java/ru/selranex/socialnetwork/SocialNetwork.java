package ru.selranex.socialnetwork;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

import ru.selranex.logging.Log;

/**
 * Base of the sign-in networks kept by SocialNetworkManager. A network shows its authorization,
 * takes back the activity result and reports login, cancel or error to its SocialNetworkListener.
 */
public abstract class SocialNetwork {
    private static final String TAG = "Grym/SocNet";

    /**
     * Held weakly so that a network kept by the manager does not keep a finished activity alive;
     * getActivity can then return null.
     */
    private final WeakReference<Activity> mActivity;
    private SocialNetworkListener mSocialNetworkListener = null;

    public SocialNetwork(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    // region API
    public abstract void showAuthorization();

    public abstract void logOut();

    /**
     * @return true when the result belonged to this network.
     */
    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Only networks that sign in with a login hint override this.
     */
    public void loginHint(String hint) {
        Log.w(TAG, getClass().getSimpleName() + ": login hint is not supported");
    }

    /**
     * Replaces any earlier listener; with null, results are reported to nobody.
     */
    public void setSocialNetworkListener(SocialNetworkListener listener) {
        mSocialNetworkListener = listener;
    }
    // endregion

    // region Protected getters
    protected Activity getActivity() {
        return mActivity.get();
    }

    protected SocialNetworkListener getSocialNetworkListener() {
        return mSocialNetworkListener;
    }
    // endregion
}
