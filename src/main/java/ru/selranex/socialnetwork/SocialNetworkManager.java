/*
 * Owns one handler per supported sign-in network, starts a network's sign-in and routes activity
 * results back to the handlers. Each handler reports through a per-network adapter that adds the
 * network type and forwards to a single manager listener, which can be set at any time. initialize
 * must run on the Application before VK sign-in is used. Credentials can be parked in private
 * preferences with storeCredentials and replayed once with restoreCredentials.
 */
package ru.selranex.socialnetwork;

import com.vk.api.sdk.VK;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.EnumMap;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.GrymTrace;
import ru.selranex.qsdk.LogElapsed;

public class SocialNetworkManager {
    private static final String TAG = "Grym/SocNetManager";
    /**
     * Name of the private preferences file that storeCredentials writes and restoreCredentials
     * reads and then clears.
     */
    private static final String PREFERENCE_AUTH_STORAGE = "PREFERENCE_AUTH_STORAGE";
    private static final String PREFERENCE_TOKEN_KEY = "TOKEN";
    private static final String PREFERENCE_SECRET_KEY = "SECRET";
    private static final String PREFERENCE_NETWORK_TYPE_KEY = "NETWORK_TYPE";
    private static final String PREFERENCE_EMAIL_KEY = "EMAIL";
    private static final String PREFERENCE_USERNAME_KEY = "USERNAME";
    private static final String PREFERENCE_REDIRECT_URI_KEY = "REDIRECT_URI";
    private static final String PREFERENCE_CLIENT_ID_KEY = "CLIENT_ID";

    /**
     * Shared by all instances and guarded by the synchronized initializeFacebookOnly; it is set
     * only after a successful call, so a failed attempt is retried on the next call.
     */
    private static boolean mFacebookInitialized = false;

    // region API
    public enum NetworkType {
        /**
         * The declaration order fixes each ordinal that askAuthorization(int) accepts: 0 is
         * Vkontakte and 5 is SID. The same order is the EnumMap iteration order, so it also
         * decides which handler sees an activity result first.
         */
        Vkontakte,
        Facebook,
        GooglePlus,
        Odnoklassniki,
        Apple,
        SID
    }

    /**
     * The context is held weakly so that the manager does not keep the Activity alive. Networks
     * whose construction throws are left out of the map, so later lookups for them return null and
     * are logged as not available.
     */
    @SuppressLint("Assert")
    public SocialNetworkManager(Activity activity) {
        mContext = new WeakReference<Context>(activity);
        mSocialNetworks = new EnumMap<>(NetworkType.class);
        mSocialNetworks.put(NetworkType.Vkontakte, new SocialNetworkVkontakte(activity));

        // Facebook: only add if dependency is available at runtime
        try {
            // The constructor is found and called reflectively, so if the Facebook dependency is
            // missing at runtime the resulting error is caught below and Facebook gets no entry.
            Constructor<?> newFacebook = SocialNetworkFacebook.class.getConstructor(Activity.class);
            Object networkInstance = newFacebook.newInstance(activity);
            mSocialNetworks.put(NetworkType.Facebook, (SocialNetwork)networkInstance);
            Log.i(TAG, "Facebook social network is available");
        } catch (Throwable e) {
            Log.e(TAG, "Facebook social network exception: ", e);
        }

        // GooglePlus
        mSocialNetworks.put(NetworkType.GooglePlus, new SocialNetworkGooglePlus(activity));

        // Odnoklassniki
        try {
            mSocialNetworks.put(NetworkType.Odnoklassniki, new SocialNetworkOdnoklassniki(activity));
        } catch (Throwable e) {
            Log.e(TAG, "Odnoklassniki social network exception: ", e);
        }

        // Apple
        mSocialNetworks.put(NetworkType.Apple, new SocialNetworkApple(activity));

        // SID
        mSocialNetworks.put(NetworkType.SID, new SocialNetworkSID(activity));

        // listener
        for (final NetworkType networkType: mSocialNetworks.keySet()) {
            // Each adapter captures its own networkType and reads the manager listener at call
            // time, not at construction. A listener set later still receives events, and while
            // none is set, events are dropped.
            mSocialNetworks.get(networkType).setSocialNetworkListener(new SocialNetworkListener() {
                @Override public void login(String dgisToken, String secret, String email, String name, String redirectUri, String clientId) {
                    if (getSocialNetworkManagerListener() != null) {
                        getSocialNetworkManagerListener().login(networkType, dgisToken, secret, email, name, redirectUri, clientId);
                    }
                }
                @Override public void cancel() {
                    if (getSocialNetworkManagerListener() != null) {
                        getSocialNetworkManagerListener().cancel(networkType);
                    }
                }
                @Override public void error(String errorMessage) {
                    if (getSocialNetworkManagerListener() != null) {
                        getSocialNetworkManagerListener().error(networkType, errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Traces VK start-up and then Facebook start-up. A VK failure is only logged and does not stop
     * the Facebook step.
     */
    public static void initialize(Application application) {
        GrymTrace.beginSection("SocialNetworkManager.initialize");
        // VK
        try {
            Log.i(TAG, "initialize");
            VK.initialize(application);
            Log.i(TAG, "VKSdk initialized successfully.");
        }
        catch (Throwable e) {
            Log.e(TAG, "Failed to initialize SDK: ", e);
        }

        // Facebook
        initializeFacebookOnly(application);
        GrymTrace.endSection();
    }

    /**
     * Calls SocialNetworkFacebook.initializeSdk(Context) through reflection, so that a missing
     * Facebook library gives false instead of crashing. Repeated calls after a success return true
     * at once.
     */
    public static synchronized boolean initializeFacebookOnly(Context context) {
        if (mFacebookInitialized) {
            Log.i(TAG, "initializeFacebookOnly: already initialized.");
            return true;
        }

        try {
            Log.i(TAG, "initializeFacebookOnly: initializing...");

            LogElapsed lee = new LogElapsed("FacebookSdkInitialize");

            java.lang.reflect.Method method = SocialNetworkFacebook.class.getMethod("initializeSdk", Context.class);
            method.invoke(null, context);

            mFacebookInitialized = true;
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "FacebookSdk init failed: ", e);
            return false;
        }
    }

    /**
     * Maps an ordinal to a NetworkType, rejecting anything outside 0..5, and delegates to the
     * private overload. For example, 3 becomes Odnoklassniki, while 6 or -1 is logged and ignored.
     */
    public void askAuthorization(int networkTypeInt) {
        Log.i(TAG, "askAuthorization " + networkTypeInt);
        try {
            NetworkType[] types = NetworkType.values();
            if (networkTypeInt < 0 || types.length <= networkTypeInt) {
                Log.e(TAG, "askAuthorization: networkType is out of bounds!");
                return;
            }
            NetworkType networkType = types[networkTypeInt];
            askAuthorization(networkType);
        }
        catch (Throwable e) {
            Log.e(TAG, "askAuthorization exception: ", e);
        }
    }

    /**
     * Offers the result to each registered network in enum order and stops at the first one that
     * returns true. It returns false when no network claims the result or when a handler throws.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        try {
            Log.i(TAG, "handleActivityResult");

            if (mSocialNetworks != null) {
                for (NetworkType networkType: mSocialNetworks.keySet()) {
                    SocialNetwork socialNetwork = mSocialNetworks.get(networkType);
                    if (socialNetwork.handleActivityResult(requestCode, resultCode, data)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        catch (Throwable e) {
            Log.e(TAG, "Error: ", e);
        }
        return result;
    }

    /**
     * Logs the network out first and then passes the hint, mirroring askAuthorization. Among the
     * networks shown, only SID acts on the hint.
     */
    public void loginHint(NetworkType networkType, String loginHint) {
        Log.i(TAG, "loginHint " + networkType);
        try {
            SocialNetwork socialNetwork = mSocialNetworks.get(networkType);
            if (socialNetwork != null) {
                socialNetwork.logOut();
                socialNetwork.loginHint(loginHint);
            }
            else {
                Log.w(TAG, "loginHint: this network is not available");
            }
        }
        catch (Throwable e) {
            Log.e(TAG, "loginHint exception: ", e);
        }
    }

    /**
     * Replays stored credentials once: it calls listener.login with the saved values and then
     * clears the whole preferences file. Nothing happens if the Activity is gone, the listener is
     * null, or no network type was stored.
     */
    public void restoreCredentials(SocialNetworkManagerListener listener) {
        try {
            Log.i(TAG, "restoreCredentials");

            Context context = mContext.get();
            if (context == null || listener == null) {
                Log.w(TAG,"restoreCredentials: context or listener is null!");
                return;
            }

            SharedPreferences sharedPrefs =
                    context.getSharedPreferences(PREFERENCE_AUTH_STORAGE, Context.MODE_PRIVATE);

            String networkTypeName = sharedPrefs.getString(PREFERENCE_NETWORK_TYPE_KEY, "");
            if (networkTypeName.isEmpty()) {
                Log.w(TAG, "restoreCredentials: empty networkTypeName");
                return;
            }
            // A stored name that is not a current constant makes valueOf throw. The catch below
            // then logs it, and the stored values are not cleared.
            NetworkType networkType = NetworkType.valueOf(networkTypeName);

            String dgisToken = sharedPrefs.getString(PREFERENCE_TOKEN_KEY, "");
            String secret = sharedPrefs.getString(PREFERENCE_SECRET_KEY, "");
            String email = sharedPrefs.getString(PREFERENCE_EMAIL_KEY, "");
            String username = sharedPrefs.getString(PREFERENCE_USERNAME_KEY, "");
            String redirectUri = sharedPrefs.getString(PREFERENCE_REDIRECT_URI_KEY, "");
            String clientId = sharedPrefs.getString(PREFERENCE_CLIENT_ID_KEY, "");

            Log.i(TAG, "restoreCredentials: doing login...");
            listener.login(networkType, dgisToken, secret, email, username, redirectUri, clientId);

            // The clear runs only after login has returned normally, so a login callback that
            // throws leaves the stored values in place for a later attempt.
            sharedPrefs.edit().clear().apply();
        }
        catch (Throwable e) {
            Log.e(TAG, "Failed to call `sendCredentials`", e);
        }
    }

    /**
     * The adapters built in the constructor read this field on each event, so replacing or
     * clearing it takes effect for the next event.
     */
    public void setSocialNetworkManagerListener(SocialNetworkManagerListener listener) {
        mSocialNetworkManagerListener = listener;
    }

    /**
     * Saves one set of credentials, replacing any earlier set key by key. A null networkType
     * throws at name() and is caught and logged, so nothing is written.
     */
    public void storeCredentials(NetworkType networkType, String dgisToken, String secret, String email, String name, String redirectUri, String clientId) {
        try {
            Log.i(TAG, "storeCredentials");

            Context context = mContext.get();
            if (context == null) {
                Log.w(TAG, "storeCredentials: null context!");
                return;
            }

            // apply() writes in the background. A restoreCredentials call made right after still
            // reads the new values through the same SharedPreferences object.
            context.getSharedPreferences(PREFERENCE_AUTH_STORAGE, Context.MODE_PRIVATE).edit()
                    .putString(PREFERENCE_NETWORK_TYPE_KEY, networkType.name())
                    .putString(PREFERENCE_TOKEN_KEY, dgisToken)
                    .putString(PREFERENCE_SECRET_KEY, secret)
                    .putString(PREFERENCE_EMAIL_KEY, email)
                    .putString(PREFERENCE_USERNAME_KEY, name)
                    .putString(PREFERENCE_REDIRECT_URI_KEY, redirectUri)
                    .putString(PREFERENCE_CLIENT_ID_KEY, clientId)
                    .apply();
        }
        catch (Throwable e) {
            Log.e(TAG, "Failed to call `storeCredentials`", e);
        }
    }
    // endregion

    // region Private methods
    private void askAuthorization(NetworkType networkType) {
        // Logs out of the network before showing its sign-in, so every request starts a fresh
        // authorization instead of reusing a session.
        try {
            Log.i(TAG, "askAuthorization " + networkType.name());
            SocialNetwork socialNetwork = mSocialNetworks.get(networkType);
            if (socialNetwork != null) {
                socialNetwork.logOut();
                socialNetwork.showAuthorization();
            }
            else {
                Log.w(TAG, "askAuthorization: this network is not available");
            }
        }
        catch (Throwable e) {
            Log.e(TAG, "Error: ", e);
        }
    }
    // endregion

    // Private members
    private final WeakReference<Context> mContext;
    /**
     * Filled only in the constructor, with an entry for each network that could be built.
     */
    private final EnumMap<NetworkType, SocialNetwork> mSocialNetworks;
    /**
     * May stay null; every adapter checks it before forwarding.
     */
    private SocialNetworkManagerListener mSocialNetworkManagerListener = null;

    // Private getters
    private SocialNetworkManagerListener getSocialNetworkManagerListener() {
        return mSocialNetworkManagerListener;
    }
}
