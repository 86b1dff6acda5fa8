/*
 * Wraps the AppsFlyer SDK singleton for attribution and event logging. startAppsFlyer configures
 * the shared AppsFlyerLib instance with the host, customer user id, store, preinstall attribution
 * and Android ID. It then initializes and starts the SDK with a key read from app resources, and
 * returns a provider object, or null when analytics test mode is on or any step throws. The
 * instance methods keep no state of their own: each fetches AppsFlyerLib.getInstance() again, so
 * they act on whatever the start call configured. SDK calls are wrapped in catches of Throwable
 * that log the failure instead of passing it to callers.
 */
package ru.selranex.statistic.providers;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import ru.selranex.dgismobile.AppResources;
import ru.selranex.logging.Log;
import ru.selranex.qsdk.V4options;

public class AppsFlyerProvider {
    private static final String UNINSTALL_TRACKING_FCM_SENDER_ID = "YOUR_FCM_SENDER_ID";
    /**
     * updateFcmToken compares context.getPackageName() with this value and returns without
     * contacting the SDK when they differ.
     */
    private static final String UNINSTALL_TRACKING_PACKAGE_NAME = "ru.selranex.dgismobile";
    /**
     * Passed to setHost with an empty prefix in startAppsFlyer.
     */
    private static final String APPSFLYER_HOST = "appsflyersdk.com";

    private final static String TAG = "Grym/AppsFlyer";

    /**
     * Instances come only from startAppsFlyer, which creates one right after the SDK starts, so a
     * non-null provider means start completed without throwing.
     */
    private AppsFlyerProvider() {

    }

    /**
     * Static, so it works without a provider. Returns null when the SDK singleton is missing or
     * the lookup throws, and logs the UID only in developer mode (see verbose).
     */
    public static String getAppsFlyerUID(final Context context) {
        String result;
        try {
            AppsFlyerLib instance = AppsFlyerLib.getInstance();
            if (instance == null) {
                Log.i(TAG, "No instance, won't get UID");
                return null;
            }

            result = instance.getAppsFlyerUID(context);
            if (verbose(context)) {
                Log.i(TAG, "UID: " + (result == null ? "<null>" : result));
            }
        } catch (final Throwable th) {
            Log.e(TAG, "Failed to get UID: ", th);
            result = null;
        }
        return result;
    }

    /**
     * The "--gatest" option marks analytics test mode; when it is set, startAppsFlyer touches
     * nothing in the SDK and returns null.
     */
    private static boolean isDisabled(Context context) {
        return V4options.contains(context, "--gatest");
    }

    /**
     * A null or empty installerPackageName leaves the out-of-store name unset. Preinstall
     * attribution is applied only when both preinstall strings are non-empty, so a media source
     * with an empty campaign skips it. Returns null in test mode or on any Throwable.
     */
    public static AppsFlyerProvider startAppsFlyer(Activity activity, String userId,
                                                   String installerPackageName,
                                                   String preinstallCampaign,
                                                   String preinstallMediaSource) {

        AppsFlyerProvider result;

        try {
            if (isDisabled(activity)) {
                Log.w(TAG, "Not starting AppsFlyer for analytics test mode.");
                return null;
            }

            // Only logs what the SDK reports; conversion and app-open attribution data are not
            // stored or forwarded.
            AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

                @Override
                public void onConversionDataSuccess(Map<String, Object> data) {
                    for (String attrName : data.keySet())
                        Log.d(TAG, "attribute: " + attrName + " = " +
                                data.get(attrName));
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    Log.w(TAG, "error getting conversion data: " + errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                    for (String attrName : attributionData.keySet())
                        Log.d(TAG, "attribute: " + attrName + " = " + attributionData.get(attrName));
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    Log.w(TAG, "error onAttributionFailure : " + errorMessage);
                }
            };

            AppsFlyerLib instance = AppsFlyerLib.getInstance();
            instance.setHost("", APPSFLYER_HOST);
            instance.setCustomerUserId(userId);
            instance.setOneLinkCustomDomain("onelink.citymap-ru.example", "onelink.citymap-com.example");
            if (installerPackageName != null && !installerPackageName.isEmpty()) {
                Log.i(TAG, "[Store] [AppsFlyerAttribution] Store name has been set to " + installerPackageName);
                instance.setOutOfStore(installerPackageName);
            } else {
                Log.i(TAG, "[Store] [AppsFlyerAttribution] Store name is unknown.");
            }
            if (preinstallMediaSource != null && !preinstallMediaSource.isEmpty() &&
                    preinstallCampaign != null && !preinstallCampaign.isEmpty()) {
                Log.i(TAG, "[AppsFlyerAttribution] Setting preinstallation attribution for: " + preinstallMediaSource);
                // No third value is supplied to the SDK, only the media source and campaign.
                instance.setPreinstallAttribution(preinstallMediaSource, preinstallCampaign, null);
            } else {
                Log.i(TAG, "[Store] [AppsFlyerAttribution] No preinstallation information.");
            }
            // The same key is used for both init and start below.
            final String afKey = activity.getString(AppResources.string.appsflyer_key);

            Log.i(TAG, "[AppsFlyerAttribution] Initializing instance...");
            instance.init(afKey, conversionDataListener, activity);

            // Has its own catch, so a failed Android ID lookup only loses that identifier and
            // start still runs.
            try {
                String androidId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                instance.setAndroidIdData(androidId);
            } catch (Throwable th) {
                Log.d(TAG, "startAppsFlyer: failed to get Android Id: " + th);
            }

            instance.start(activity, afKey);

            result = new AppsFlyerProvider();
        } catch (Throwable th) {
            Log.e(TAG, "startAppsFlyer exception: ", th);
            result = null;
        }
        return result;
    }

    /**
     * Developer mode gates the UID log line in getAppsFlyerUID.
     */
    private static boolean verbose(Context context) {
        return V4options.devMode(context);
    }

    /**
     * One flag drives both calls: enableTracking false anonymizes the user and stops the SDK, and
     * true reverses both.
     */
    public void setUserTracking(final Context context, final boolean enableTracking) {
        try {
            Log.d(TAG, "setUserTracking " + enableTracking);
            final AppsFlyerLib instance = AppsFlyerLib.getInstance();
            if (instance != null) {
                instance.anonymizeUser(!enableTracking);
                instance.stop(!enableTracking, context);
            }
        } catch (Throwable th) {
            Log.e(TAG, "Failed to set user tracking: ", th);
        }
    }

    /**
     * Delegates with an empty value map.
     */
    public void trackEvent(final Context context, final String eventName) {
        trackEvent(context, eventName, new HashMap<String, Object>());
    }

    /**
     * A null singleton is logged as an error instead of throwing.
     */
    public void trackEvent(final Context context, final String eventName, final Map<String, Object> eventValues) {
        try {
            final AppsFlyerLib instance = AppsFlyerLib.getInstance();
            if (instance != null) {
                instance.logEvent(context, eventName, eventValues);
            } else {
                Log.e(TAG, "Failed to track event " + eventName + " because AppsFlyer instance is null.");
            }
        } catch (Throwable th) {
            Log.e(TAG, "Failed to track event " + eventName + ": ", th);
        }
    }

    /**
     * Sends the FCM token for uninstall tracking, and does so only in the package named by
     * UNINSTALL_TRACKING_PACKAGE_NAME.
     */
    public void updateFcmToken(final Context context, final String token) {
        try {
            if (!context.getPackageName().equals(UNINSTALL_TRACKING_PACKAGE_NAME)) {
                return;
            }
            final AppsFlyerLib instance = AppsFlyerLib.getInstance();
            if (instance != null) {
                instance.updateServerUninstallToken(context, token);
            } else {
                Log.e(TAG, "Failed to send FCM token because AppsFlyer instance is null.");
            }
        } catch (Throwable th) {
            Log.e(TAG, "Failed to update FCM token: ", th);
        }
    }
}
