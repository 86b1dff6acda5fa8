/*
 * Starts the AppsFlyer SDK and forwards tracking changes, in-app events and the FCM token to it.
 * startAppsFlyer is the only way to get an instance. It initializes and starts the SDK with a
 * conversion listener that only logs attribution data. It returns null in analytics test mode or
 * on failure. In test mode a static flag makes trackEvent and updateFcmToken return early, and
 * nothing in the class clears that flag.
 */
package ru.selranex.statistic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.V4options;

public class AppsFlyerProvider {
    private static final String TAG = "Grym/AppsFlyer";
    private static final String APPSFLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    private static final String UNINSTALL_TRACKING_FCM_SENDER_ID = "YOUR_FCM_SENDER_ID";
    /**
     * The uninstall-tracking token is sent only when the app's package name equals this value.
     */
    private static final String UNINSTALL_TRACKING_PACKAGE_NAME = "ru.selranex.dgismobile";

    /**
     * Static, so it covers every instance in the process; it is set only by startAppsFlyer when
     * --gatest is present.
     */
    private static boolean mIsDisabled = false;

    private AppsFlyerProvider() { }

    public static AppsFlyerProvider startAppsFlyer(Activity activity) {
        try {
            Application application = activity.getApplication();

            // The --gatest option disables AppsFlyer: no instance is returned, and later event and
            // token calls on any instance do nothing.
            if (V4options.contains(application, "--gatest")) {
                Log.w(TAG, "Not starting AppsFlyer for analytics test mode.");
                mIsDisabled = true;
                return null;
            }

            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                    // Attribution data is only logged, one line per key; nothing else reads it.
                    for(String attrName : attributionData.keySet()) {
                        Log.d(TAG, "attribute: " + attrName + " = " + attributionData.get(attrName));
                    }
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    Log.w(TAG, "error onAttributionFailure : " + errorMessage);
                }

                @Override
                public void onConversionDataFail(String error) {
                    Log.w(TAG, "error getting conversion data: " + error);
                }

                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    for (String attrName : conversionData.keySet())
                        Log.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            };

            AppsFlyerLib afLib = AppsFlyerLib.getInstance();
            afLib.init(APPSFLYER_DEV_KEY, conversionListener, application.getApplicationContext());

            try {
                // A failure to read ANDROID_ID is only logged, and the SDK starts without it.
                String android_id = Settings.Secure.getString(application.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                afLib.setAndroidIdData(android_id);
            } catch (Throwable e) {
                Log.d(TAG, "startAppsFlyer: failed to get Android Id: " + e);
            }

            // start follows init and the Android ID, so the SDK begins with the key, listener and
            // ID already set.
            afLib.start(application, APPSFLYER_DEV_KEY);

            return new AppsFlyerProvider();
        } catch (Throwable e) {
            Log.e(TAG, "startAppsFlyer exception: " , e);
            return null;
        }
    }

    public void setUserTracking(Context context, final boolean userEnabled) {
        try {
            Log.d(TAG, "setUserTracking " + userEnabled);

            AppsFlyerLib afLib = AppsFlyerLib.getInstance();
            if (afLib != null) {
                // userEnabled false anonymizes and stops the SDK, and true reverses both. This
                // runs whatever the test-mode flag says.
                afLib.anonymizeUser(!userEnabled);
                afLib.stop(!userEnabled, context);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed to set user tracking: ", e);
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        try {
            if (mIsDisabled) {
                Log.d(TAG, "trackEvent: AppsFlyer disabled, not sending event: " + eventName);
                return;
            }

            AppsFlyerLib afLib = AppsFlyerLib.getInstance();
            if (afLib != null) {
                // The application context is passed, not the caller's context.
                afLib.logEvent(context.getApplicationContext(), eventName, eventValues);
            } else {
                Log.e(TAG, "Failed to track event " + eventName + " because AppsFlyer instance is null.");
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed to track event " + eventName + ": ", e);
        }
    }

    public void updateFcmToken(Context context, String fcmToken) {
        try {
            if (mIsDisabled) {
                Log.d(TAG, "trackEvent: AppsFlyer disabled, not sending FCM token.");
                return;
            }

            // For any other package the method returns silently without sending the token.
            if (! context.getPackageName().equals(UNINSTALL_TRACKING_PACKAGE_NAME)) return;

            AppsFlyerLib afLib = AppsFlyerLib.getInstance();
            if (afLib != null) {
                afLib.updateServerUninstallToken(context.getApplicationContext(), fcmToken);
            } else {
                Log.e(TAG, "Failed to send FCM token because AppsFlyer instance is null.");
            }

        } catch (Throwable e) {
            Log.e(TAG, "Failed to update FCM token: ", e);
        }
    }
}
