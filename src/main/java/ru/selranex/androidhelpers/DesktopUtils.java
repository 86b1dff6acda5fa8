package ru.selranex.androidhelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

/**
 * Desktop-level actions: the system settings screen of the application and runtime permission
 * requests.
 */
public final class DesktopUtils {
    private static final String TAG = "Grym/DesktopUtils";

    private static volatile Runnable sRequestPermissionsCallback = null;

    private DesktopUtils() {
        // private-constructor to prevent instantiation
    }

    /**
     * Opens the system "App info" screen of this application.
     */
    public static void showApplicationSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            // Starting an activity from a non-activity context needs a new task.
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            // Any failure, such as a missing settings screen, is only logged; the caller gets no
            // signal.
            Log.e(TAG, "Failed to open application settings: " + e);
        }
    }

    /**
     * The callback runs each time a permission request is started by requestPermissions.
     */
    public static void registerRequestPermissionsCallback(Runnable callback) {
        // Only one callback is kept; a new one replaces it, and null removes it.
        sRequestPermissionsCallback = callback;
    }

    /**
     * Starts the system permission request; the result comes to the activity's
     * onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Read once into a local, so a concurrent change cannot null it between the check and the
        // run.
        Runnable callback = sRequestPermissionsCallback;
        if (callback != null)
            callback.run();
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
