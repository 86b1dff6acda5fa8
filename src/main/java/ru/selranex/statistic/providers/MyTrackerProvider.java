/*
 * Starts the MyTracker SDK and forwards events and user properties to its static API. start sets
 * the custom user id and config flags (launch tracking on; purchase autotracking, location and
 * preinstall tracking off), initializes the tracker with a resource key, and reports the installer
 * store as a dgs_StoreName event. In analytics test mode start sets a static disabled flag and
 * returns null, and trackEvent then drops events. start also returns null on any Throwable.
 */
package ru.selranex.statistic.providers;

import android.app.Activity;
import android.app.Application;

import com.my.tracker.MyTracker;
import com.my.tracker.MyTrackerConfig;

import java.util.HashMap;
import java.util.Map;

import ru.selranex.dgismobile.AppResources;
import ru.selranex.logging.Log;
import ru.selranex.qsdk.V4options;

public class MyTrackerProvider {
    private static final String TAG = "Grym/MyTracker";
    /**
     * Static and set only by start; once true it stays true for the process. Each trackEvent
     * overload ends in the check of this flag, while setUserProperty does not consult it.
     */
    private static boolean mIsDisabled = false;

    private MyTrackerProvider() {
        // Private constructor
    }

    /**
     * Sends the store as an event with a single "name" property rather than as a tracker param.
     */
    private void setStoreName(String storeName) {
        Map<String, String> storeNameMap = new HashMap<>();
        storeNameMap.put("name", storeName);
        trackEvent("dgs_StoreName", storeNameMap);
    }

    public static MyTrackerProvider start(Activity activity, String userId, String installerPackageName) {
        MyTrackerProvider result = null;
        try {
            Application application = activity.getApplication();
            if (V4options.contains(application, "--gatest")) {
                Log.w(TAG, "Not starting MyTracker for analytics test mode.");
                mIsDisabled = true;
                return null;
            }

            // The user id is set on the tracker params before initTracker runs.
            MyTracker.getTrackerParams().setCustomUserId(userId);
            MyTrackerConfig conf = MyTracker.getTrackerConfig();
            conf.setTrackingLaunchEnabled(true);
            conf.setAutotrackingPurchaseEnabled(false);
            conf.setTrackingLocationEnabled(false);
            conf.setTrackingPreinstallEnabled(false);

            MyTracker.setDebugMode(false);
            String sdkKey = activity.getString(AppResources.string.mytracker_sdk_key);
            MyTracker.initTracker(sdkKey, application);

            result = new MyTrackerProvider();

            // The store event is sent right after init, and only for a non-empty installer name.
            if (installerPackageName != null && !installerPackageName.isEmpty()) {
                result.setStoreName(installerPackageName);
            }
        } catch (Throwable th) {
            Log.e(TAG, "start exception: ", th);
        }
        return result;
    }

    public void setUserProperty(String propName, String propValue) {
        try {
            MyTracker.getTrackerParams().setCustomParam(propName, propValue);
        } catch (Throwable th) {
            Log.e(TAG, "Exception setting user property: ", th);
        }
    }

    public void trackEvent(String eventName, String contentType, String itemName) {
        Map<String, String> eventProps = new HashMap<>();
        eventProps.put("content_type", contentType);
        eventProps.put("item_name", itemName);
        trackEvent(eventName, eventProps);
    }

    public void trackEvent(String eventName) {
        trackEvent(eventName, new HashMap<String, String>());
    }

    /**
     * Both other overloads end here, so the disabled check and the Throwable catch cover every
     * event.
     */
    public void trackEvent(String eventName, Map<String, String> eventProps) {
        try {
            if (mIsDisabled) {
                Log.d(TAG, "trackEvent: MyTracker disabled, not sending event: " + eventName);
            } else {
                MyTracker.trackEvent(eventName, eventProps);
            }
        } catch (Throwable th) {
            Log.e(TAG, "Failed to track event " + eventName + ": ", th);
        }
    }
}
