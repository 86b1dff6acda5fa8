package ru.selranex.dgismobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

import ru.selranex.logging.Log;

/**
 * Control the stopping of the application, specifically the Activity.
 */
public class ShutdownController extends BroadcastReceiver {
    private static final String TAG = "Grym/ShutdownController";

    /**
     * A weak reference, so the receiver never keeps a finished Activity in memory. Null means no
     * Activity has been registered in this process.
     */
    private static WeakReference<GrymMobileActivity> activity_;
    static public synchronized void setActivity(GrymMobileActivity activity) {
        if (activity != null) {
            activity_ = new WeakReference<>(activity);
        } else {
            activity_ = null;
        }
    }

    /**
     * Command the Activity to shut down, if it exists, within this VM.
     */
    private void stopActivity(Context context) {
        try {
            // Does the Activity exist within the VM?
            final WeakReference<GrymMobileActivity> activityRef = activity_;
            if (activityRef == null) {
                Log.d(TAG, "Activity was not created in this VM yet.");
                return;
            }

            // Does the Activity exist within memory?
            final GrymMobileActivity act = activityRef.get();
            if (act == null) {
                Log.d(TAG, "The activity is gone.");
                return;
            }

            // Activity stopping must be done on the UI thread.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        act.finish();
                        Log.d(TAG, "stopActivity: commanded the Activity to stop now.");
                    } catch (Exception ex) {
                        Log.e(TAG, "stopActivity runnable exception: ", ex);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "stopActivity exception: ", e);
        }
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        Log.d(TAG, "Received stop command: " + intent);

        // Stop the update service.
        try {
            UpdateReceiver.stopUpdateService(c);
        } catch (Exception e) {
            Log.e(TAG, "onReceive stopUpdateService exception: ", e);
        }

        // Stop the Activity.
        try {
            stopActivity(c);
        } catch (Exception e) {
            Log.e(TAG, "onReceive stopActivity exception: ", e);
        }
    }
}
