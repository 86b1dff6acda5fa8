package ru.selranex.hms;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.NotificationCreator;

/**
 * Harmony OS (Huawei wear engine) watch companion. The wear engine is not available here, so no
 * watch is ever found: the helper reports no default device and no installed companion, and the
 * watch calls do nothing. Listeners added with addUpdateSignals are told once the (empty) device
 * scan is done, as they would be after a real scan.
 */
public class HarmonyWatchHelper {
    private static final String TAG = "Grym/HarmonyWatch";

    /**
     * Guarded by the class lock. A listener is stored once and never removed.
     */
    private static final List<Runnable> sUpdateSignals = new ArrayList<>();

    public static void connectToClient(Context context) {
        Log.i(TAG, "connectToClient: Harmony OS wear engine is not available");
        // Listeners hear of the finished scan even though no device is looked for.
        notifyUpdateSignals();
    }

    public static synchronized void addUpdateSignals(Runnable signal) {
        if (signal != null && !sUpdateSignals.contains(signal))
            sUpdateSignals.add(signal);
    }

    public static boolean isDefaultDeviceAvailable() {
        return false;
    }

    public static boolean seenCompanionInstalled() {
        return false;
    }

    public static void buzz(Context context) {
        Log.i(TAG, "buzz: no Harmony OS watch");
    }

    public static void scanForDevicesAndRemoveNotification(Context context) {
        // The removal runs before listeners are told that the scan is done.
        smartNotificationRemove(context);
        notifyUpdateSignals();
    }

    public static void smartNotificationRemove(Context context) {
        // Nothing was sent to a watch, so there is nothing to remove.
    }

    public static void onNavigationInstruction(Context context, Intent intent,
                                               NotificationCreator.IntentCreator mobileIntentCreator,
                                               NotificationCreator.IntentCreator wearableIntentCreator) {
        // No watch is found, so no instruction is sent.
    }

    private static void notifyUpdateSignals() {
        List<Runnable> signals;
        synchronized (HarmonyWatchHelper.class) {
            // A snapshot is taken under the lock and run outside it. A listener added during a run
            // is called only from the next notification on.
            signals = new ArrayList<>(sUpdateSignals);
        }
        for (Runnable signal : signals) {
            try {
                signal.run();
            } catch (Throwable thr) {
                Log.e(TAG, "Update signal exception: ", thr);
            }
        }
    }
}
