/*
 * Reacts to any broadcast it is registered for by sending NavigationService a network-check
 * command, but only while that service is already running. All failures are caught and logged.
 */
package ru.selranex.car;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.selranex.dgismobile.DeviceState;
import ru.selranex.logging.Log;

public class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "Grym/Car/NetReceiver";
    /**
     * Extra key, set to true on the intent forwarded to NavigationService.
     */
    public static final String COMMAND = "ru.selranex.car.ShouldCheckNetworkState";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final String action = intent.getAction();
            final Context appContext = context.getApplicationContext();

            Log.i(TAG, "[Connection] onReceive: " + (action != null ? action : "null"));

            // Without this check, startService would launch a stopped service just to handle a
            // network change.
            if (DeviceState.isServiceRunning(appContext, NavigationService.class)) {
                Log.i(TAG, "[Connection] Sending network change event to NavigationService...");
                Intent serviceIntent = new Intent(context, NavigationService.class);
                serviceIntent.putExtra(COMMAND, true);
                serviceIntent.setPackage(appContext.getPackageName());
                // Inner try, so a failed startService is logged with its own message.
                try {
                    appContext.startService(serviceIntent);
                } catch (Throwable ex) {
                    Log.e(TAG, "[Connection] Failed to update car service network state: " + ex);
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "[Connection] onReceive exception: ", ex);
        }
    }
}
