/*
 * Location provider bound to a native pointer whose operations do nothing useful. Availability
 * goes through HmsAvailability, the version is 0, starting updates returns listener id 0 and
 * stopping only logs. activate calls lastKnownPosition, which is empty, only for a single-shot
 * request. The native callback methods are declared but are not called from this class.
 */
package ru.selranex.hms;

import android.app.Activity;
import android.location.Location;

import ru.selranex.androidhelpers.Log;

public class HmsLocationProvider {
    public static final String TAG = "Grym/HmsLocProvider";
    public HmsLocationProvider(long native_ptr) {
        native_ptr_ = native_ptr;
    }

    public static boolean isAvailable(Activity a, boolean checkAppServices) {
        return HmsAvailability.isAvailable(a, checkAppServices);
    }

    public static int getHmsVersion(Activity a) {
        return 0;
    }

    public void cppDestroyed() {
        Log.i(TAG, "cppDestroyed");
        // After this, native_ptr_ is 0.
        native_ptr_ = 0;
    }

    public void activate(boolean singleShot) {
        if (singleShot) {
            lastKnownPosition();
        }
    }

    /**
     * Ignores every parameter and returns listener id 0 for each request.
     */
    public long startLocationUpdates(int dataSource, long minTime, long minDistance, long maxWaitTime, int accuracy, long received, long timeoutMillis) {
        Log.i(TAG, "startLocationUpdates");
        return 0;
    }

    public void stopLocationUpdates(long listener_id) {
        Log.i(TAG, "stopLocationUpdates(" + listener_id + ")");
    }

    public native void huaweiApiClientLocationAvailable(long native_ptr, boolean success);
    public native void huaweiApiClientLocation(long native_ptr, Location new_location, boolean use, long listener_id);
    public native void huaweiApiClientStatus(long native_ptr, int status);
    public native Activity getActivity();

    public void lastKnownPosition() {
    }

    /**
     * Volatile; set by the constructor and zeroed by cppDestroyed.
     */
    private volatile long native_ptr_ = 0;
}
