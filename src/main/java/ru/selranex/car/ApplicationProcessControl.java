/*
 * Provides static helpers that check and stop the app's processes. One reports whether
 * NavigationService or CarService is running. The other two send stop requests: one asks the main
 * app through a broadcast limited to this package, the other through a startService call on
 * NavigationService. Both senders catch and log any Throwable instead of propagating it.
 */
package ru.selranex.car;

import android.content.Context;
import android.content.Intent;

import ru.selranex.dgismobile.DeviceState;
import ru.selranex.logging.Log;

public class ApplicationProcessControl {
    private static final String TAG = "Grym/Car/APControl";
    public static boolean isCarAppRunning(Context context) {
        // True when either service is reported running by DeviceState.isServiceRunning.
        boolean isCarAppInForeground =
            DeviceState.isServiceRunning(context, NavigationService.class) ||
            DeviceState.isServiceRunning(context, CarService.class);

        Log.i(TAG, "isCarAppRunning: " + isCarAppInForeground );
        return isCarAppInForeground;
    }

    public static void stopMainApp( Context context) {
        try {
            Log.i(TAG, "Sending stop command to main app...");
            Intent stopMainApp = new Intent( "ru.selranex.dgismobile.EXTERNAL_URL" );
            stopMainApp.putExtra("ru.selranex.dgismobile.GrymMobileActivity.STOP", true);
            // setPackage limits delivery to receivers in this app's own package.
            stopMainApp.setPackage(context.getPackageName());
            context.sendBroadcast(stopMainApp);
        } catch (Throwable t) {
            Log.e( TAG,"stopMainApp exception: ", t);
        }
    }

    public static boolean tryToStopCarApp(Context context) {
        try {
            Log.i(TAG, "Sending stop command to car app...");
            Intent intent = new Intent(context, NavigationService.class);
            intent.putExtra("ru.selranex.car.STOP_CAR_APPLICATION", true);
            intent.setPackage(context.getPackageName());
            context.startService(intent);
            // True only means startService did not throw; it does not confirm the car app stopped.
            return true;
        } catch (Throwable t) {
            Log.e( TAG,"tryToStopCarApp exception: ", t);
            return false;
        }
    }
}
