/*
 * Builds ongoing background-navigation notifications, which can be extended for car screens with
 * CarAppExtender. The Intent-based create reads all options from string extras. The Map-based
 * overload copies each entry into a new Intent and delegates to it. Numbered button extras each
 * become a broadcast PendingIntent built from the caller's IntentCreator. A static flag remembers
 * whether the previous notification targeted the car, so Result can signal that switching from car
 * to phone-only needs the notification recreated. createLocationKeepaliveNotification builds a
 * simpler, minimum-priority notification from a map.
 */
package ru.selranex.car;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.car.app.notification.CarAppExtender;
import androidx.core.app.NotificationCompat;

import java.util.Map;

import ru.selranex.dgismobile.AppResources;
import ru.selranex.logging.Log;
import ru.selranex.qsdk.BitmapCache;
import ru.selranex.qsdk.NotificationChannels;

public class CarNotificationCreator
{
    private static final String TAG = "Grym/CarNotifCreator";

    /**
     * Opaque black, applied by colorize on API 26 and above.
     */
    private static final int BACKGROUND_COLOR = 0xff000000;
    private static final boolean USE_FIXED_BACKGROUND_COLOR = true;

    /**
     * COMMAND and BRING_TO_FOREGROUND are extra keys placed on each button's click intent.
     */
    public static final String COMMAND = "KeepaliveButtonCallback";
    public static final String BRING_TO_FOREGROUND = "BringToForeground";
    /**
     * The only button id given a car-screen icon, and therefore the only button shown in car mode.
     */
    public static final String STOP_BACKGROUND_NAVIGATION_BUTTON_ID = "stopBackgroundNavigation";

    public static class Result
    {
        Notification mNotification = null;
        /**
         * Set when the previous create call targeted the car and this one does not.
         */
        boolean mNeedRecreate = false;
    }

    public interface IntentCreator
    {
        /**
         * Called once per button, so each PendingIntent wraps its own intent instance.
         */
        Intent create();
    }

    // The notificationColor argument is not used: a fixed color is applied instead.
    private static void colorize(Context context, NotificationCompat.Builder builder, String notificationColor) {
        // API 26 and above get a colorized black background; older versions take the color from
        // resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            builder.
                    setColor(BACKGROUND_COLOR).
                    setColorized(true);
        } else  {
            builder.setColor(context.getResources().getColor( AppResources.color.notification_color ));
        }
    }

    public static Result create(Context context,
                                         Intent argsIntent,
                                         IntentCreator backgroundBringToForegroundIntentCreator,
                                         IntentCreator backgroundButtonClickedIntentCreator) throws Exception
    {
        // Runs before the builder refers to the appBackgroundNavigationChannel channel.
        NotificationChannels.initialize(context);
        String title = argsIntent.getStringExtra("Title");
        String subtitle = argsIntent.getStringExtra("Subtext");
        String longtext = argsIntent.getStringExtra("LongText");
        String visibility = argsIntent.getStringExtra("Visibility");
        // Visibility "maximum" makes every update alert, allows bridging to other devices and sets
        // public visibility.
        boolean visibilityMax = visibility != null && visibility.equals("maximum");

        Bitmap appIcon = BitmapCache.get(argsIntent.getStringExtra("ImageKey"));

        // Empty strings become null so the builder shows no title or text.
        if (title == null || title.isEmpty()) title = null;
        if (longtext == null || longtext.isEmpty()) longtext = null;

        String whenStamp = argsIntent.getStringExtra("ShowWhen");

        final String popup = argsIntent.getStringExtra("Popup");
        // Popup "yes" only raises the car importance to HIGH below.
        final boolean displayFullscreen = (popup != null && popup.equals("yes"));

        String notificationColor = argsIntent.getStringExtra("Color");

        final String carTitle = argsIntent.getStringExtra("CarTitle");
        final String carText = argsIntent.getStringExtra("CarText");
        // True if either car field is non-empty; for example, CarTitle "" with CarText "Turn left"
        // gives true.
        final boolean notifyCar = (carTitle != null && !carTitle.isEmpty()) || (carText != null && !carText.isEmpty());


        // With no creator, or a null intent from it, the notification has no content intent.
        android.content.Intent intent = backgroundBringToForegroundIntentCreator == null ? null : backgroundBringToForegroundIntentCreator.create();
        if (intent != null) {
            intent.setPackage(context.getPackageName());
        }
        // Request code 13 keeps this PendingIntent apart from the button codes (20 and up), so
        // FLAG_UPDATE_CURRENT does not overwrite one with another's extras.
        android.app.PendingIntent pendingIntent = intent == null ? null : createPendingIntent(context, intent, 13);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "appBackgroundNavigationChannel").setContentTitle( title ).setContentText( longtext ).
                setSmallIcon( AppResources.drawable.icon_notification ).
                setLargeIcon( appIcon ).
                setWhen(System.currentTimeMillis()).
                setOngoing(true).
                setOnlyAlertOnce(! visibilityMax  ).
                setAutoCancel( false ).
                setNumber(Notification.COLOR_DEFAULT).
                setLocalOnly(!visibilityMax).
                setShowWhen(whenStamp != null && whenStamp.equals("yes"));

        if ( longtext != null && !longtext.isEmpty() ) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(longtext));
        }

        if ( subtitle != null && !subtitle.isEmpty() ) {
            builder.setSubText( subtitle );
        }

        colorize(context, builder, notificationColor);


        if ( visibilityMax )
            builder.setVisibility( 1 ) ;

        // Below API 26, priority stands in for channel importance: "maximum" gives MAX, "normal"
        // gives DEFAULT, and anything else or a missing value gives MIN.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O )
        {
            int priority = visibility != null ?
                    visibilityMax ? Notification.PRIORITY_MAX :
                        visibility.equals("normal") ? Notification.PRIORITY_DEFAULT : Notification.PRIORITY_MIN :
                            Notification.PRIORITY_MIN;
            builder.setPriority(  priority ); ;
        }

        if (notifyCar)
        {
            builder.setCategory(Notification.CATEGORY_NAVIGATION);
        }

        CarAppExtender.Builder carExtender = null;

        // In car mode the content intent goes on the car extender; otherwise it goes on the phone
        // notification.
        if ( notifyCar ) {
            carExtender = new CarAppExtender.Builder()
                .setSmallIcon( AppResources.drawable.icon_notification ).
                    setLargeIcon( appIcon ).
                    setContentIntent(pendingIntent).
                    setContentTitle(carTitle == null ? "" : carTitle).
                    setContentText(carText == null ? "" : carText);

            final String carVisibility = argsIntent.getStringExtra("CarVisibility");
            // Car importance is HIGH for a popup or "maximum", DEFAULT for "normal", and LOW
            // otherwise.
            if ( displayFullscreen || (carVisibility != null && carVisibility.equals("maximum")) ) {
                carExtender.setImportance(NotificationManager.IMPORTANCE_HIGH);
            } else if (carVisibility != null && carVisibility.equals("normal")) {
                carExtender.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            } else {
                carExtender.setImportance(NotificationManager.IMPORTANCE_LOW);
            }
        }
        else {
            builder.setContentIntent( pendingIntent );
        }

        {
            if ( backgroundButtonClickedIntentCreator != null ) {
                // Reads Button0, Button1 and so on, stopping at the first missing or empty caption
                // or id. If Button2Caption is absent, only two buttons are added and any later
                // indices are ignored.
                for(int i = 0; ; i++ ) {
                    String caption = argsIntent.getStringExtra("Button" + i + "Caption");
                    String id = argsIntent.getStringExtra("Button" + i + "Id");

                    if ( caption == null || id == null || caption.isEmpty() || id.isEmpty())
                        break;

                    String foreground = argsIntent.getStringExtra("Button" + i + "Foreground");

                    Intent clickIntent = backgroundButtonClickedIntentCreator.create();
                    clickIntent.setPackage(context.getPackageName());
                    clickIntent.putExtra(COMMAND, id);
                    // The Foreground value is forwarded as read and may be null.
                    clickIntent.putExtra(BRING_TO_FOREGROUND, foreground);

                    // A per-button request code of 20+i keeps each button's extras in its own
                    // PendingIntent.
                    PendingIntent pendingClickIntent = createPendingIntent(context, clickIntent, 20 + i);

                    if ( notifyCar )
                    {
                        // In car mode only a button with a known icon is added, to both the car
                        // extender and the phone notification; any other button is logged and
                        // skipped.
                        int icon = 0;
                        if ( STOP_BACKGROUND_NAVIGATION_BUTTON_ID.equals(id) ) {
                            icon = AppResources.drawable.aa_ic_close;
                        }
                        if (icon != 0 || !notifyCar) {
                            carExtender.addAction( icon, caption, pendingClickIntent);
                            builder.addAction(new NotificationCompat.Action.Builder( 0, caption, pendingClickIntent).build());
                        } else {
                            Log.e(TAG, "Not adding action for " + id + " because it has no known icon!");
                        }
                    }
                    else
                    {
                        builder.addAction(new NotificationCompat.Action.Builder( 0, caption, pendingClickIntent).build());
                    }
                }
            }
        }

        // The extender exists only in car mode.
        if ( carExtender != null )
            builder.extend(carExtender.build());

        Result result = new Result();
        result.mNotification = builder.build();

        // Only a switch from a car notification to a phone-only one sets mNeedRecreate, and the
        // flag is updated after every build.
        if (mLastCar && !notifyCar) {
            Log.d(TAG, "Need to recreate notification.");
            result.mNeedRecreate = true;
        }
        mLastCar = notifyCar;

        return result;
    }

    /**
     * Uses fixed minimum priority with no timestamp, content intent or buttons; title and text
     * come from the map.
     */
    public static Notification createLocationKeepaliveNotification(Context context, Map<String, String> arguments) {
        String notificationColor = arguments.get("Color");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "appBackgroundNavigationChannel").
                setContentTitle(arguments.get("LocationKeepaliveTitle")).
                setContentText(arguments.get("LocationKeepaliveText")).
                setSmallIcon( AppResources.drawable.icon_notification ).
                setWhen(System.currentTimeMillis()).
                setOngoing(true).
                setOnlyAlertOnce(true).
                setAutoCancel( false ).
                setNumber(Notification.COLOR_DEFAULT).
                setLocalOnly(true).
                setShowWhen(false).
                setPriority(Notification.PRIORITY_MIN);
        colorize(context, builder, notificationColor);

        return builder.build();
    }

    private static android.app.PendingIntent createPendingIntent(Context context, Intent intent, int requestCode)
    {
        // A broadcast PendingIntent that is mutable and refreshes the extras of an existing
        // matching one.
        return  PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_MUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Result create(Context context, Map<String, String> jsonMap,
                                         IntentCreator backgroundBringToForegroundIntentCreator,
                                         IntentCreator backgroundButtonClickedIntentCreator) throws Exception
    {
        // Every value is stored as a String extra, matching the getStringExtra reads in the other
        // overload.
        android.content.Intent argsIntent = new Intent();
        for (Map.Entry<String, String> e : jsonMap.entrySet())
        {
            argsIntent.putExtra(e.getKey(), e.getValue());
        }
        return create(context, argsIntent, backgroundBringToForegroundIntentCreator, backgroundButtonClickedIntentCreator);
    }

    /**
     * Starts false, so the first create call never requests recreation.
     */
    private static boolean mLastCar = false;
}
