/*
 * Handles notification broadcasts while NavigationService is running. A keepalive button command
 * is passed to the service unchanged; otherwise a RUN_CAR_APPLICATION flag launches the car app
 * through CarContext. If both extras are present, the button command wins. Nothing happens when
 * the service is not running.
 */
package ru.selranex.car;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.car.app.CarContext;

import ru.selranex.dgismobile.DeviceState;
import ru.selranex.logging.Log;

public class NotificationReceiver extends BroadcastReceiver {
    public static final String ACTION = "ru.selranex.car.NOTIFICATION";
    /**
     * Boolean extra key; the car app is launched only when it is true.
     */
    public static final String RUN_CAR_APPLICATION = "ru.selranex.car.NOTIFICATION.RUN_CAR_APPLICATION";
    private static final String TAG = "Grym/Car/NotifReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.d(TAG, "NotificationReceiver.onReceive");
            // The check comes first, so even the car-app launch is skipped while the service is
            // down.
            if (!DeviceState.isServiceRunning(context, NavigationService.class)) {
                Log.e(TAG, "Service is not running!");
                return;
            }

            String command = intent.getStringExtra("KeepaliveButtonCallback");
            if (command != null) {
                Log.i(TAG, "Clicked notification button: " + command);
                Intent serviceIntent = new Intent(context, NavigationService.class);
                serviceIntent.putExtra("KeepaliveButtonCallback", command);
                serviceIntent.setPackage(context.getPackageName());
                context.startService(serviceIntent);
            } else if (intent.getBooleanExtra(RUN_CAR_APPLICATION, false)) {
                Log.i(TAG, "Received command to start car application");
                // An ACTION_VIEW intent aimed explicitly at CarService in this package becomes the
                // app intent for startCarApp.
                Intent navigationIntent = new Intent(Intent.ACTION_VIEW)
                        .setComponent(new ComponentName(context, CarService.class))
                        .setPackage(context.getPackageName());
                // The received broadcast intent goes in as the first argument, as startCarApp
                // expects for launches that come from a notification action.
                CarContext.startCarApp(intent, navigationIntent);
            } else {
                Log.e(TAG, "No known command in the Intent!");
            }
        } catch (Throwable ex) {
            Log.e(TAG, "onReceive exception: ", ex);
        }
    }
}
