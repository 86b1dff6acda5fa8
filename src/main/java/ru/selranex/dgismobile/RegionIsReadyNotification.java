/*
 * Posts and removes a per-region notification that reopens the app's main activity when tapped,
 * passing the given URL as the ExternalUrl extra. Both methods derive the same notification id
 * from the region id and use the same tag, so removal only finds a notification posted for that
 * region. Every failure is caught and logged, not thrown to the caller.
 */
package ru.selranex.dgismobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.NotificationChannels;

public class RegionIsReadyNotification
{
    private static final String TAG = "Grym/RegionIsReadyNTF";

    /**
     * The region id is reduced modulo 1000000 before 30 is added: 1234567 % 1000000 = 234567, plus
     * 30 gives 234597. Region ids that differ by a multiple of 1000000, such as 5 and 1000005,
     * both give 35. A negative id keeps its sign under Java's remainder, so -5 gives 25.
     */
    private static int getNotificationId(int regionId) {
        return 30 + regionId % 1000000;
    }

    /**
     * Shows a notification that opens the app with the given URL when tapped.
     */
    public static void regionIsReadyNotification(Context context,
                                                 String title,
                                                 String regionReadyNotificationText,
                                                 String url,
                                                 int regionId) {
        try {
            NotificationChannels.initialize(context.getApplicationContext());

            int notificationId = getNotificationId(regionId);

            final Intent intent = GrymMobileActivity.startAppIntent(context);
            intent.putExtra("ExternalUrl", url);

            // The notification id doubles as the request code, so each region gets its own
            // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one for the
            // same region with the new URL.
            final PendingIntent outsidePendingIntent = PendingIntent.getActivity(context,
                                                               notificationId,
                                                               intent,
                                                               PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            //Create notification
            Notification.Builder b = new Notification.Builder(context);

            b.setSmallIcon(AppResources.drawable.icon_notification).setContentIntent(outsidePendingIntent).setNumber(0).setAutoCancel(true).setContentTitle(title).setDefaults(Notification.DEFAULT_VIBRATE).setLights(Color.GREEN,
                             1000,
                             1000).setContentText(regionReadyNotificationText).setGroup("RegionIsReady").setVisibility(Notification.VISIBILITY_PUBLIC).setColor(context.getResources().getColor(AppResources.color.notification_color));

            // Channel ids exist only from Android O, so older versions post without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                b.setChannelId("cityInstalledNotificationChannel");
            }
            ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify("RegionReadyNotification", notificationId, b.build());
        } catch (Throwable e) {
            Log.i(TAG, "regionIsReadyNotification: could not create notification: ", e);
        }
    }

    public static void removeRegionIsReadyNotification(Context context, int regionId) {
        try {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                int notificationId = getNotificationId(regionId);

                // The tag and id must match those used in notify above, or the cancel misses the
                // notification.
                notificationManager.cancel("RegionReadyNotification", notificationId);
            }
        } catch (Throwable e) {
            Log.e(TAG, "cleanupAppReturnNotifications exception: " + e);
        }
    }
}
