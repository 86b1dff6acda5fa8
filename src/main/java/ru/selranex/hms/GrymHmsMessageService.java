/*
 * Messaging service with fixed replies. enabled is false, token updates do nothing, the push token
 * is an empty string, and onBind returns null, so clients cannot bind to it.
 */
package ru.selranex.hms;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class GrymHmsMessageService extends Service {
    private static final String TAG = "Grym/HmsMessaging";
    public static boolean enabled(Context context) { return false; }
    public static void updateCurrentToken(Context activity) {}
    public static String getCurrentPushToken(Context activity) { return ""; }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
