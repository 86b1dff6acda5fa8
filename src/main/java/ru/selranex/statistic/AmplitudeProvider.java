/*
 * Sends analytics events and user properties to the Amplitude client, with per-user sampling and
 * user properties kept locally. The constructor derives a sampling value from a hash of the user
 * id and picks the API key by package name or test mode. It then initializes the shared client and
 * replays the properties saved in SharedPreferences. sendEvent and sendScreen merge the property
 * sources into one JSON object and skip unsampled users, except for AppLaunch. In test mode they
 * also pass each event to an optional listener. Calls on the client lock on the client object.
 */
package ru.selranex.statistic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Identify;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.LogElapsed;
import ru.selranex.qsdk.V4options;
import ru.selranex.reslib.R;

/**
 * Analitics provider for Amplitude
 */

class AmplitudeProvider {
    private static final String TAG = "Grym/AmplitudeProvider";
    /**
     * Each threshold is compared with a sampling value from 0 to 999. A threshold of 5 samples 5
     * ids in 1000, 500 samples half of them, and 1000 samples every id.
     */
    private static final int SAMPLING_THRESHOLD_MILLIS = 5;
    private static final int SAMPLING_THRESHOLD_MILLIS_DGISMOBILE4PREVIEW = 500;
    private static final int SAMPLING_THRESHOLD_MILLIS_URBI = 1000;

    private final AmplitudeClient mAmplitudeClient;
    private final WeakReference<Context> mContext;

    private AmplitudeEventListener mEventListener = null;
    private SharedPreferences mSharedPreferences = null;
    private SharedPreferences.Editor mEditor = null;
    private String mDimension = null;
    private boolean mTestMode = false;

    private int mSamplingValue = 0;
    private boolean mSampledUser = true;

    AmplitudeProvider(Activity activity, String userId, boolean testMode) {
        LogElapsed elapsed = new LogElapsed(TAG + ":AmplitudeProvider");
        mContext = new WeakReference<>(activity);
        mTestMode = testMode;

        String packageName = activity.getPackageName();

        // The same user id always yields the same value, so a user stays in or out of the sample
        // across launches.
        mSamplingValue = stringIdToSamplingMillis(userId);
        int defaultSamplingThreshold = SAMPLING_THRESHOLD_MILLIS;
        if (packageName.equals("ru.selranex.dgismobile4preview")) {
            defaultSamplingThreshold = SAMPLING_THRESHOLD_MILLIS_DGISMOBILE4PREVIEW; // 50 per cent
        } else if (packageName.equals("ru.selranex.urbi")) {
            defaultSamplingThreshold = SAMPLING_THRESHOLD_MILLIS_URBI;
        }

        // The --stats-sampling option overrides the package default. A value of 0 samples nobody,
        // so only AppLaunch events are sent.
        int samplingThreshold = (int) V4options.longValue(activity, "--stats-sampling", defaultSamplingThreshold);
        mSampledUser = (mSamplingValue < samplingThreshold);

        Log.v(TAG, "AmplitudeProvider: sampling value = " + mSamplingValue + ", threshold = " + samplingThreshold
                   + ", sampled = " + mSampledUser);

        int resourceIdForKey;
        if (! mTestMode) {
            switch (packageName) {
                case "ru.selranex.dgismobile4preview":
                    resourceIdForKey = R.string.dgismobile4preview_amplitude_key; break;
                case "ru.selranex.urbi":
                    resourceIdForKey = R.string.urbi_amplitude_key; break;
                default:
                    resourceIdForKey = R.string.dgismobile_amplitude_key; break;
            }
        } else {
            resourceIdForKey = R.string.test_amplitude_key;
        }

        mAmplitudeClient = Amplitude.getInstance();
        mAmplitudeClient.initialize(activity, activity.getString(resourceIdForKey), userId).enableForegroundTracking(activity.getApplication());

        // Also fetches and caches the SharedPreferences while the activity is surely alive, so
        // later access does not depend on the weak reference.
        restoreUserProperties();

        elapsed.end();
    }

    public boolean isSampledUser() {
        return mSampledUser;
    }

    public void removeUserProperty(String key) {
        Identify identify = new Identify();
        identify.unset(key);
        mAmplitudeClient.identify(identify);
        // The local copy is removed too, so the key is not restored on the next construction.
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        if (editor != null) {
            editor.remove(key);
            editor.apply();
        }
    }

    private boolean shouldCollectThisEvent(String eventName) {
        // AppLaunch events pass even for unsampled users; a null name is filtered like any other
        // name.
        return isSampledUser() || (eventName != null && eventName.equals("AppLaunch"));
    }

    public void sendEvent(String category, final String action, String label, Long value, final String stringProperty) {
        // buildAmplitudeProperties returns null on failure, and the event is then sent with only
        // the string properties.
        final JSONObject jsonProperties = buildAmplitudeProperties(category, label, value);
        sendEvent(action, jsonProperties, stringProperty);
    }

    public void sendEvent(final String eventName, final JSONObject jsonProperties, final String stringProperties) {
        if (! shouldCollectThisEvent(eventName)) {
            return;
        }

        try {
            JSONObject allProperties;

            // stringProperties must be the text of a JSON object, e.g. {"a":1}. Other text throws,
            // and the event is sent as MissingEvent instead.
            if (stringProperties != null && ! stringProperties.isEmpty()) {
                allProperties = new JSONObject(stringProperties);
            } else {
                allProperties = new JSONObject();
            }

            if (jsonProperties != null) {
                // Keys from jsonProperties overwrite same-named keys from stringProperties. For
                // example, category "x" in the string and category "y" in the object sends "y".
                for (Iterator<String> iter = jsonProperties.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    allProperties.put(key, jsonProperties.get(key));
                }
            }

            // In test mode the listener gets the same merged object before Amplitude does.
            if (mTestMode && mEventListener != null) {
                mEventListener.logEvent(eventName, allProperties);
            }

            synchronized (mAmplitudeClient) {
                mAmplitudeClient.logEvent(eventName, allProperties);
            }
        } catch (final Throwable uncommonException) {
            Log.e(TAG, "sendEvent(" + eventName + ",  " + jsonProperties + "): ", uncommonException);
            try {
                // The failed event is reported as MissingEvent, carrying its raw inputs and the
                // exception, through the same listener and client paths.
                JSONObject missingEvent = new JSONObject() {{put("event_type", eventName); put("json_properties", jsonProperties); put("string_properties", stringProperties); put("exception", uncommonException);}};

                if (mTestMode && mEventListener != null) {
                    mEventListener.logEvent("MissingEvent", missingEvent);
                }

                synchronized (mAmplitudeClient) {
                    mAmplitudeClient.logEvent("MissingEvent", missingEvent);
                }
            } catch (Throwable verySureThisWillNeverHappen) {
                Log.e(TAG, "sendEvent(" + eventName + ",  " + jsonProperties + "): ", verySureThisWillNeverHappen);
            }
        }
    }

    public void sendScreen(final String name, final String stringProperty) {
        try {
            // A screen is an ordinary event named after the screen and tagged with content_type
            // "screen", so the sampling rule applies to it too.
            final JSONObject jsonProperties = new JSONObject() {{put("content_type", "screen");}};
            sendEvent(name, jsonProperties, stringProperty);
        } catch (Throwable ex) {
            Log.e(TAG, "sendScreen: ", ex);
        }
    }

    private SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            Context context = mContext.get();
            if (context != null) {
                // The preferences file is named after the class and is private to the app. Once
                // obtained it is kept, so the weak context matters only on the first call.
                mSharedPreferences = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
            }
        }

        return mSharedPreferences;
    }

    private SharedPreferences.Editor getSharedPreferencesEditor() {
        // One editor is reused for all writes; each writer calls apply itself.
        if (mEditor == null) {
            SharedPreferences shared = getSharedPreferences();
            if (shared != null) {
                mEditor = shared.edit();
            }
        }

        return mEditor;
    }

    public void setDimension(String dimension) {
        mDimension = dimension;
    }

    public void setEventListener(AmplitudeEventListener eventListener) {
        mEventListener = eventListener;
    }

    public void setUserProperties(final JSONObject userProperties) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        if (editor != null) {
            Iterator<String> keys = userProperties.keys();
            try {
                while(keys.hasNext()) {
                    String key = keys.next();
                    // Every value is saved in string form, so 3 is stored as "3" and later
                    // replayed as a string. If a JSONException stops the loop, the keys already
                    // put are still applied and all properties still go to Amplitude.
                    editor.putString(key, String.valueOf(userProperties.get(key)));
                }
            } catch (JSONException e) {
                Log.e(TAG, "sendScreen: ", e);
            }

            editor.apply();
        }

        synchronized (mAmplitudeClient) {
            mAmplitudeClient.setUserProperties(userProperties);
        }
    }

    public void setUserProperty(final String key, final String value) {
        try {
            setUserProperties(new JSONObject() {{
                put(key, value);
            }});
        } catch (JSONException exception) {
            Log.e(TAG, "setUserProperty: ", exception);
        }
    }

    public void setVolatileUserProperty(final String key, final String value) {
        try {
            synchronized (mAmplitudeClient) {
                // Sent to Amplitude only and not saved, so restoreUserProperties does not replay
                // it.
                mAmplitudeClient.setUserProperties(new JSONObject() {{
                    put(key, value);
                }});
            }
        } catch (JSONException exception) {
            Log.e(TAG, "setVolatileUserProperty: ", exception);
        }
    }

    private JSONObject buildAmplitudeProperties(String category, String label, Long value) {
        try {
            JSONObject props = new JSONObject();

            if (category != null) {
                props.put("category", category);
            }

            if (label != null) {
                Object jsonLabel = label;
                try {
                    // A label that parses as a JSON array, such as "[1,2]", is sent as an array.
                    // Any other text, such as "search", stays a string.
                    JSONArray jsonArray = new JSONArray(label);
                    jsonLabel = jsonArray;
                } catch (Throwable ignore) { }

                props.put("label", jsonLabel);
            }

            if (value != null) {
                // The value goes out as text: 42 becomes "42".
                props.put("value", value.toString());
            }

            // The dimension from setDimension is attached to every event built here, as long as it
            // is non-empty.
            if (mDimension != null && ! mDimension.isEmpty()) {
                props.put("dimension", mDimension);
            }

            return props;
        } catch (Throwable ex) {
            Log.e(TAG, "buildAmplitudeProperties(" + category + "); ", ex);
        }

        return null;
    }

    private void restoreUserProperties() {
        LogElapsed elapsed = new LogElapsed(TAG + ":restoreUserProperties");

        JSONObject userPropertiesJson = new JSONObject();

        SharedPreferences shared = getSharedPreferences();
        // Without preferences nothing is replayed, not even the dgs_regionCount default.
        if (shared == null) {
            return;
        }
        Map<String, ?> userProperties = shared.getAll();

        try {
            for (Map.Entry<String, ?> entry : userProperties.entrySet()) {
                userPropertiesJson.put(entry.getKey(), entry.getValue());
            }

            // A user with no saved dgs_regionCount gets "0" sent to Amplitude; that default is not
            // written locally.
            if (! userProperties.containsKey("dgs_regionCount")) {
                userPropertiesJson.put("dgs_regionCount", String.valueOf(0));
            }
        } catch (JSONException e) {
            Log.e(TAG, "initializeUserProperties: ", e);
        }

        synchronized (mAmplitudeClient) {
            mAmplitudeClient.setUserProperties(userPropertiesJson);
        }

        elapsed.end();
    }

    private static int stringIdToSamplingMillis(String id) {
        try {
            MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. A null id throws here, and the method
            // returns 0.
            byte[] digest = id.getBytes();
            md.update(digest, 0, digest.length);

            // The 16-byte digest read as a signed BigInteger may be negative, so abs runs before
            // mod 1000 to give a value from 0 to 999.
            BigInteger bigInt = new BigInteger(md.digest());
            BigInteger clamedInt = bigInt.abs().mod(BigInteger.valueOf(1000));// convert to number from 0 to 999

            int indicator = shuffleDigits(clamedInt.intValue());

            Log.d(TAG, "Sampling indicator: " + indicator);

            return indicator;
        } catch (Throwable e) {
            Log.e(TAG, "Failed to calculate sampling indicator: " + e);
            // 0 is below every positive threshold, so a failed hash counts the user as sampled.
            return 0;
        }
    }

    // Rearranges the three decimal digits of a number from 0 to 999
    private static int shuffleDigits(int number) {
        int d1 = number % 10;
        number /= 10;
        int d2 = number % 10;
        number /= 10;
        int d3 = number % 10;

        // The units digit moves to the tens, the tens to the hundreds and the hundreds to the
        // units. For example, 123 becomes 231 and 7 becomes 70, so the result stays within 0 to
        // 999.
        return d1 * 10 + d2 * 100 + d3;
    }
}
