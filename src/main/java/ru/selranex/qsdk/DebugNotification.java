/*
 * Shows debug text in one notification per process, built from named text slots. setText stores
 * one line per key in a sorted map, joins all lines in key order and posts the notification update
 * to the main thread. On the first update the title and id are chosen from the process name: a
 * name containing ":service" gives " Service Debug" and id 16, any other name gives " App Debug"
 * and id 15.
 */
package ru.selranex.qsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

import ru.selranex.dgismobile.R;

public class DebugNotification
{
    private static final String TAG = "Grym/DebugNotification";
    /**
     * Latest text per key; TreeMap ordering keeps lines sorted by key, so their order in the
     * notification body stays the same across updates.
     */
    private static TreeMap<String, String> mTexts = new TreeMap<String,String>();
    /**
     * Null until the first notification is built; that null is the signal to compute the title and
     * id.
     */
    private static String mNotificationTitleCache;
    /**
     * Starts at 15 and is replaced when the title is first computed.
     */
    private static int mId = 15;

    static int getNotificationId() {
        return mId;
    }

    static String getNotificationTitle() {
        return mNotificationTitleCache;
    }

    static void setNotificationId(int id) {
        mId = id;
    }

    static void setNotificationTitle(String title) {
        mNotificationTitleCache = title;
    }

    public static void setText(final Context context, String tape, String text)
    {
        try
        {
            // Example: setText(ctx, "gps", "fix") called twice; the second call finds the same
            // text and returns without reposting. A null text is stored and appears as "null" in
            // the joined body.
            String old = mTexts.get(tape);
            if (old != null && old.equals(text))
            {
                return;
            }
            mTexts.put(tape, text);

            // Lines are joined with newlines in key order, e.g. "a"->"1" and "b"->"2" give "1\n2";
            // an empty value adds nothing while the result is still empty.
            String big = "";
            for (Map.Entry pair : mTexts.entrySet()) {
                if (!big.isEmpty())
                    big += "\n";
                big += (String) pair.getValue();
            }
            // The result is empty only when every stored text is empty, and then no notification
            // is posted.
            if (big.isEmpty())
                return;
            DebugNotification.updateNotification(context, big);
        }
        catch (Throwable thr)
        {
            Log.e(TAG, "setText exception: ", thr);
        }
    }

    private static void updateNotification(final Context context, final String text)
    {
        // Posted to a handler on the main looper, so the notification is built later on the main
        // thread and setText returns at once.
        new Handler(context.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    NotificationChannels.initialize(context.getApplicationContext());
                    if (DebugNotification.getNotificationTitle() == null) {
                        final String processName = ProcessInfo.getProcessName(context);
                        final boolean is_service = (null != processName)
                            ? processName.contains(":service")
                            : false;
                        final String app_title = is_service
                            ? " Service Debug"
                            : " App Debug";
                        DebugNotification.setNotificationTitle(ProcessInfo.getApplicationName(context) + app_title);
                        DebugNotification.setNotificationId(is_service ? 16 : 15);
                    }
                    // Not ongoing and not auto-cancelled; it alerts only the first time, shows no
                    // timestamp, stays local to this device and carries the full text in the
                    // expanded big-text style.
                    Notification.Builder builder = new Notification.Builder(context.getApplicationContext())
                        .setSmallIcon(R.drawable.cat)
                        .setContentTitle(DebugNotification.getNotificationTitle())
                        .setContentText(text)
                        .setTicker(DebugNotification.getNotificationTitle())
                        .setNumber(0)
                        .setWhen(System.currentTimeMillis())
                        .setOngoing(false)
                        .setAutoCancel(false)
                        .setOnlyAlertOnce(true)
                        .setStyle(new Notification.BigTextStyle().bigText(text))
                        .setColor(context.getResources().getColor(R.color.notification_color))
                        .setShowWhen(false)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setLocalOnly(true);
                    if (Build.VERSION.SDK_INT >= 26)
                    {
                        // From API 26 a notification must name a channel or it is not shown, so
                        // the channel id is set only there.
                        builder.setChannelId("appFunctioningNotificationChannel");
                    }
                    Notification notification = builder.build();
                    NotificationManager notificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Reusing the same id replaces the earlier notification instead of adding
                    // another.
                    notificationMgr.notify(DebugNotification.getNotificationId(), notification);
                }
                catch (Throwable thr)
                {
                    Log.e(TAG, "Exception in updateNotification: ", thr);
                }
            }
        });
    }
}
