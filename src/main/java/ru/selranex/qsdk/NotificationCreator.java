/*
 * Builds a progress-style Notification from string extras carried in an Intent or in a String map.
 * It chooses the channel, priority, colour, progress bar and action buttons, and for navigation
 * types it adds custom collapsed and expanded RemoteViews. create first makes sure the channels
 * from NotificationChannels exist, then reads the extras, builds the custom layouts, and places
 * each button in those layouts, as a standard action, or both. Callers pass IntentCreator
 * callbacks that supply the intents behind the content tap and the button taps.
 * createPendingIntent wraps those intents as activity or broadcast PendingIntents.
 */
package ru.selranex.qsdk;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Triple;
import ru.selranex.dgismobile.AppResources;
import ru.selranex.logging.Log;

public class NotificationCreator {
    private static final String TAG = "Grym/NotifCreator";

    /**
     * Extra keys put on every button intent: the button's id, and its raw Button<N>Foreground
     * value. These let the receiver tell which button was pressed.
     */
    public static final String NOTIFICATION_BUTTON_CLICK = "KeepaliveButtonCallback";
    public static final String BRING_TO_FOREGROUND = "BringToForeground";

    public static final String PAY_PARKING_BUTTON_ID = "payParkingButton";
    public static final String OPEN_APP_BUTTON_ID = "openApplicationButton";
    public static final String STOP_BACKGROUND_NAVIGATION_BUTTON_ID = "stopBackgroundNavigation";

    /**
     * Every input is read as a String extra. Values such as Progress, Color, Popup and ShowWhen
     * are parsed from text, and an absent or unparsable value falls back to a default instead of
     * failing.
     */
    public static Notification create(Context context, final Intent intent, IntentCreator appIntentCreator, IntentCreator buttonIntentCreator, boolean enableWearableSpecifics) throws Exception {
        NotificationChannels.initialize(context);
        String title = intent.getStringExtra("Title");
        String longText = intent.getStringExtra("LongText");
        String navigationType = intent.getStringExtra("NavigationType");
        // Only these five types get custom navigation layouts; any other value gives a plain
        // notification.
        boolean isNavigation = "Car".equals(navigationType) || "Motorcycle".equals(navigationType) || "Pedestrian".equals(navigationType) || "Bicycle".equals(navigationType) || "Scooter".equals(navigationType);
        String subtext = intent.getStringExtra("Subtext");
        String visibility = intent.getStringExtra("Visibility"); // values: minimal | normal | maximum
        boolean isMaxVisibilityRequiredFromServerSide = visibility != null && visibility.equals("maximum");
        // -2 means no progress bar, -1 an indeterminate bar, and 0 to 100 a percentage. For
        // example, Progress "42" gives a bar at 42 of 100, "abc" is logged and stays -2, and "150"
        // parses but shows no bar.
        int progressValue = -2;
        try {
            String progressValueStr = intent.getStringExtra("Progress");
            if (progressValueStr != null && !progressValueStr.isEmpty())
                progressValue = Integer.parseInt(progressValueStr);
        } catch (Throwable ex) {
            Log.e(TAG, "Exception parsing Progress: ", ex);
        }

        RemoteViews collapsedLayout = null;
        RemoteViews expandedLayout = null;
        // For navigation types, both layouts stay null when LongCustomText is absent or empty, and
        // the standard look is kept.
        if (isNavigation) {
            Pair<RemoteViews, RemoteViews> customLayouts = createCustomLayouts(context, intent, navigationType, progressValue);
            collapsedLayout = customLayouts.first;
            expandedLayout = customLayouts.second;
        }
        // Title and LongText are joined with a newline to form the ticker. For example, "A" and
        // "B" give "A\nB"; only one of them gives that one alone; neither gives an empty string
        // and no ticker.
        String progressDrawerText = "";

        if (title != null && !title.isEmpty())
            progressDrawerText = title;
        if (longText != null && !longText.isEmpty()) {
            if (!progressDrawerText.isEmpty())
                progressDrawerText += "\n";
            progressDrawerText += longText;
        }

        // Request code 13 keeps the content PendingIntent apart from the button PendingIntents,
        // which use 20 and up. With FLAG_UPDATE_CURRENT, equal intents under the same code would
        // share one PendingIntent and overwrite each other's extras.
        Intent appIntent = appIntentCreator == null ? null : appIntentCreator.create(true /*to be foreground*/);
        if (appIntent != null)
            appIntent.setPackage(context.getPackageName());
        PendingIntent appPendingIntent = appIntent == null ? null : createPendingIntent(context, appIntent, 13, true /*to be foreground*/);

        // Wearable mode takes precedence. Otherwise Visibility "maximum" picks the heads-up or the
        // silent navigation channel depending on Popup "yes", and everything else uses the
        // low-importance functioning channel. On Android 8 and above the channel's importance
        // decides alerting; the priority below applies only on older versions.
        String channelId = "appFunctioningNotificationChannel";
        if (enableWearableSpecifics)
            channelId = "appBackgroundNavigationChannelWearable";
        else if (isMaxVisibilityRequiredFromServerSide) {
            String popupString = intent.getStringExtra("Popup");
            boolean popupEnable = popupString != null && popupString.equals("yes");
            if (popupEnable)
                channelId = "appBackgroundNavigationChannelPopup";
            else
                channelId = "appBackgroundNavigationChannel";
        }

        int priority = getPriority(enableWearableSpecifics, visibility);

        // The notification is ongoing and a group summary only outside wearable mode. Alerting
        // happens only once unless Visibility is "maximum", so repeated updates stay silent.
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, channelId)
                .setContentTitle(title == null || title.isEmpty() ? null : title)
                .setContentText(longText == null || longText.isEmpty() ? null : longText)
                .setSmallIcon(AppResources.drawable.icon_notification)
                .setLargeIcon(BitmapCache.get(intent.getStringExtra("ImageKey")))
                .setTicker(progressDrawerText.isEmpty() ? null : progressDrawerText)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(appPendingIntent)
                .setOngoing(enableWearableSpecifics == false)
                .setOnlyAlertOnce(visibility == null || !visibility.equals("maximum"))
                .setAutoCancel(false)
                .setNumber(0)
                .setGroup("BACKGROUND_WORK_GROUP")
                .setGroupSummary(enableWearableSpecifics == false)
                .setPriority(priority)
                .setGroupAlertBehavior(NotificationCompat.VISIBILITY_PUBLIC);

        // Navigation notifications skip BigTextStyle and the subtext because their custom views
        // replace the standard content.
        if (longText != null && !longText.isEmpty() && !isNavigation)
            builder.setStyle((new androidx.core.app.NotificationCompat.BigTextStyle()).bigText(longText));

        if (subtext != null && !subtext.isEmpty() && !isNavigation)
            builder.setSubText(subtext);

        if (!isNavigation) {
            String colorStr = intent.getStringExtra("Color");
            boolean success = false;
            {
                int colorARGB = 0;
                // Color is hex parsed as unsigned, so "FF00FF00" fits in an int even though its
                // top bit is set. Parsing is attempted only on Android 8 and above. There, and
                // only when parsing succeeds, the notification is colorized; otherwise the app's
                // resource colour is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && colorStr != null && !colorStr.isEmpty()) {
                    try {
                        colorARGB = Integer.parseUnsignedInt(colorStr, 16);
                        success = true;
                    } catch (Throwable ex) {
                        Log.e(TAG, "Error parsing notification color \"" + colorStr + "\" : ", ex);
                    }
                    if (success) {
                        builder.setColor(colorARGB)
                                .setColorized(true);
                    }
                }
            }
            if (!success)
                builder.setColor(context.getResources().getColor(AppResources.color.notification_color, context.getTheme()));
        }

        if (isMaxVisibilityRequiredFromServerSide)
            builder.setVisibility(1);
        // The notification is local-only unless maximum visibility is requested. A local-only
        // notification is not bridged to other devices such as wearables.
        builder.setLocalOnly(!isMaxVisibilityRequiredFromServerSide);
        String showWhenStr = intent.getStringExtra("ShowWhen");
        // The timestamp is shown only when ShowWhen is exactly "yes".
        builder.setShowWhen(showWhenStr != null && showWhenStr.equals("yes"));

        // Only -1 and 0 to 100 produce a bar; -2 and any other value leave the notification
        // without one.
        if (progressValue == -1) {
            builder.setProgress(/*max*/0, /*progress*/0, /*indeterminate*/true);
        } else if (progressValue >= 0 && progressValue <= 100) {
            builder.setProgress(/*max*/100, /*progress*/progressValue, /*indeterminate*/false);
        }

        // Buttons are read as Button0, Button1 and so on, up to the first index whose caption or
        // id is missing or empty. A gap therefore hides every later button.
        if (buttonIntentCreator != null) {
            for (int actionNo = 0; ; ++actionNo) {
                String buttonCaption = intent.getStringExtra("Button" + actionNo + "Caption");
                String buttonId = intent.getStringExtra("Button" + actionNo + "Id");
                if (buttonCaption == null || buttonId == null || buttonCaption.isEmpty() || buttonId.isEmpty())
                    break;

                // With a custom expanded layout, the open-app button only relabels action1, and no
                // action or PendingIntent is created for it here. If a pay-parking button also
                // appears, whichever of the two comes later sets the action1 caption.
                if ((buttonId.equals(OPEN_APP_BUTTON_ID)) && expandedLayout != null) {
                    expandedLayout.setTextViewText(AppResources.id.action1, buttonCaption);
                } else {
                    String buttonForeground = intent.getStringExtra("Button" + actionNo + "Foreground"); // "1"/"0"/null
                    boolean bringToForeground = buttonForeground != null && buttonForeground.equals("1");
                    Intent buttonIntent = buttonIntentCreator.create(bringToForeground);
                    buttonIntent.setPackage(context.getPackageName());
                    buttonIntent.putExtra(NOTIFICATION_BUTTON_CLICK, buttonId);
                    buttonIntent.putExtra(BRING_TO_FOREGROUND, buttonForeground);
                    // The request code actionNo + 20 gives each button its own PendingIntent; for
                    // example, Button0 uses 20 and Button2 uses 22.
                    PendingIntent pendingIntent = createPendingIntent(context, buttonIntent, actionNo + 20, bringToForeground);
                    if (expandedLayout != null) {
                        if (buttonId.equals(PAY_PARKING_BUTTON_ID)) {
                            expandedLayout.setOnClickPendingIntent(AppResources.id.action1, pendingIntent);
                            expandedLayout.setTextViewText(AppResources.id.action1, buttonCaption);
                            // continue skips addAction, so the pay-parking button exists only in
                            // the custom layout. The stop button falls through and is added as a
                            // standard action as well.
                            continue;
                        }
                        if (buttonId.equals(STOP_BACKGROUND_NAVIGATION_BUTTON_ID)) {
                            expandedLayout.setOnClickPendingIntent(AppResources.id.action2, pendingIntent);
                            expandedLayout.setTextViewText(AppResources.id.action2, buttonCaption);
                        }
                    }
                    builder.addAction(new androidx.core.app.NotificationCompat.Action.Builder(0, buttonCaption, pendingIntent).build());
                }
            }
        }

        if (enableWearableSpecifics) {
            builder.extend((new androidx.core.app.NotificationCompat.WearableExtender()));
        }
        if (collapsedLayout != null) {
            builder.setCustomContentView(collapsedLayout);
        }
        if (expandedLayout != null) {
            builder.setCustomBigContentView(expandedLayout);
        }
        Notification out = builder.build();
        return out;
    }

    /**
     * Returns the collapsed and expanded views, both null when LongCustomText is empty. A finished
     * trip (NavigationFinished "yes" or Progress 100) gets static finished layouts. Otherwise
     * coloured interval points from the Interval<N> extras are drawn into progress bitmaps for
     * ProgressRemoteViews.
     */
    private static Pair<RemoteViews, RemoteViews> createCustomLayouts(Context context, Intent intent, String navigationType, int progressValue) {
        String appName = intent.getStringExtra("AppName");
        String longCustomText = intent.getStringExtra("LongCustomText");
        String navigationFinished = intent.getStringExtra("NavigationFinished");
        RemoteViews collapsedLayout = null;
        RemoteViews expandedLayout = null;
        if (longCustomText != null && !longCustomText.isEmpty()) {
            if ((navigationFinished != null && navigationFinished.equals("yes")) || progressValue == 100) {
                String longText = intent.getStringExtra("LongText");
                collapsedLayout = new RemoteViews(context.getPackageName(), AppResources.layout.finished_notification_collapsed);
                collapsedLayout.setTextViewText(AppResources.id.notification_title, longText);
                // LongCustomText is parsed as HTML markup, while LongText is shown as plain text.
                collapsedLayout.setTextViewText(AppResources.id.notification_subtitle, Html.fromHtml(longCustomText));
                collapsedLayout.setImageViewResource(AppResources.id.notification_image, AppResources.drawable.icon_navigation_finished);

                expandedLayout = new RemoteViews(context.getPackageName(), AppResources.layout.finished_notification_expanded);
                expandedLayout.setTextViewText(AppResources.id.notification_title, longText);
                expandedLayout.setTextViewText(AppResources.id.notification_subtitle, Html.fromHtml(longCustomText));
                expandedLayout.setImageViewResource(AppResources.id.notification_image, AppResources.drawable.navigation_finished_splash);
                ProgressBitmapGenerator.removeExpiredHashes(context);
            } else {// if everything ok then generate
                List<ProgressBitmapGenerator.ColoredPoint> points = new ArrayList<>();
                // Intervals are read until the first missing or empty position or colour. A
                // malformed entry is logged and skipped, but the loop goes on to the next index.
                for (int pointNo = 0; ; pointNo++) {
                    String position = intent.getStringExtra("Interval" + pointNo + "Position");
                    String color = intent.getStringExtra("Interval" + pointNo + "Color");
                    if (position == null || color == null || position.isEmpty() || color.isEmpty()) {
                        break;
                    }

                    try {
                        double positionDouble = Double.parseDouble(position);
                        // The first two characters are dropped before hex parsing, so "0xFF00FF00"
                        // parses as "FF00FF00". Parsing as a long and then casting keeps the low
                        // 32 bits, so values above Integer.MAX_VALUE still give an ARGB int.
                        int colorInt = (int) Long.parseLong(color.substring(2), 16);
                        points.add(new ProgressBitmapGenerator.ColoredPoint(positionDouble, colorInt));
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "Wrong number format: " + e);
                    }
                }

                Triple<Bitmap, Bitmap, Bitmap> collapsedHeightsBitmaps = new Triple<>(null, null, null);
                Triple<Bitmap, Bitmap, Bitmap> fullHeightsBitmaps = new Triple<>(null, null, null);
                // With no points, all bitmaps stay null and the views are built without them. Car
                // and Motorcycle share one segmented triple for both heights; other types get only
                // a middle bitmap, generated separately for each height.
                if (!points.isEmpty()) {
                    ProgressBitmapGenerator progressBitmapGenerator = new ProgressBitmapGenerator(context);
                    if (navigationType.equals("Car") || navigationType.equals("Motorcycle")) {
                        collapsedHeightsBitmaps = progressBitmapGenerator.generateSegmentedBitmaps(points);
                        fullHeightsBitmaps = collapsedHeightsBitmaps;
                    } else {
                        collapsedHeightsBitmaps = new Triple<>(null, progressBitmapGenerator.generateCollapsedHeight(points, progressValue, navigationType), null);
                        fullHeightsBitmaps = new Triple<>(null, progressBitmapGenerator.generateExpandedHeight(points, progressValue, navigationType), null);
                    }
                }
                collapsedLayout = new ProgressRemoteViews(context, AppResources.layout.navigation_notification_collapsed, navigationType, (Bitmap) collapsedHeightsBitmaps.getFirst(), (Bitmap) collapsedHeightsBitmaps.getSecond(), (Bitmap) collapsedHeightsBitmaps.getThird());
                expandedLayout = new ProgressRemoteViews(context, AppResources.layout.navigation_notification_expanded, navigationType, (Bitmap) fullHeightsBitmaps.getFirst(), (Bitmap) fullHeightsBitmaps.getSecond(), (Bitmap) fullHeightsBitmaps.getThird());
                ((ProgressRemoteViews) collapsedLayout).setText(longCustomText);
                ((ProgressRemoteViews) expandedLayout).setText(longCustomText);
                ((ProgressRemoteViews) collapsedLayout).setProgress(progressValue);
                ((ProgressRemoteViews) expandedLayout).setProgress(progressValue);
            }
            // Applied to whichever expanded layout was chosen, so both the finished and the
            // progress layouts must contain the app_name view.
            expandedLayout.setTextViewCompoundDrawables(AppResources.id.app_name, AppResources.drawable.icon_notification, 0, 0, 0);
            expandedLayout.setTextViewText(AppResources.id.app_name, appName);
        }
        return new Pair<>(collapsedLayout, expandedLayout);
    }

    /**
     * Foreground intents become activity PendingIntents, and all others become broadcasts.
     * FLAG_IMMUTABLE prevents receivers from changing the intent, and FLAG_UPDATE_CURRENT replaces
     * the extras of an existing matching PendingIntent.
     */
    public static PendingIntent createPendingIntent(Context context, Intent intent, int requestcode, boolean toBeInforeground) {
        if (toBeInforeground)
            return PendingIntent.getActivity(context, requestcode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            return PendingIntent.getBroadcast(context, requestcode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The boolean says whether the intent will start an activity. It has to agree with the
     * getActivity or getBroadcast choice that createPendingIntent makes for the same flag.
     */
    public interface IntentCreator {
        Intent create(boolean toBeInforeground);
    }

    /**
     * Wearable mode with any non-null Visibility gives DEFAULT. Otherwise "maximum" gives MAX and
     * "normal" gives DEFAULT. A null, "minimal" or any other value gives MIN, and a null
     * Visibility gives MIN even in wearable mode.
     */
    private static int getPriority(boolean enableWearableSpecifics, String visibility) {
        if (visibility != null) {
            if (enableWearableSpecifics)
                return NotificationCompat.PRIORITY_DEFAULT;
            if (visibility.equals("maximum"))
                return NotificationCompat.PRIORITY_MAX;
            else if (visibility.equals("normal"))
                return NotificationCompat.PRIORITY_DEFAULT;
        }
        return NotificationCompat.PRIORITY_MIN;
    }

    /**
     * True only when WearableVisibility is present and not "minimal" and WearableText is
     * non-empty. For example, "normal" with text gives true, while "minimal", or any value with
     * missing text, gives false.
     */
    public static boolean isTranslatableToWearable(Intent intent, boolean extendedLogging) {
        String visibility = intent.getStringExtra("WearableVisibility"); // values: minimal | normal
        String wearableText = intent.getStringExtra("WearableText");
        boolean out = visibility != null && !visibility.equals("minimal") && wearableText != null && !wearableText.isEmpty();
        if (extendedLogging)
            Log.i(TAG, "[Wear] Notification info: wearableVisibility=" + (visibility == null ? "<null>" : ("\"" + visibility + "\"")) + ", wearableText=" + (wearableText == null ? "<null>" : ("\"" + wearableText + "\"")) + ", translatable to werable: " + out);
        return out;
    }

    /**
     * Only the exact value "yes" counts; a missing or different value returns false.
     */
    public static boolean updateWearableOnly(Intent intent) {
        String updateWearableOnly = intent.getStringExtra("UpdateWearableOnly");
        return (updateWearableOnly != null && updateWearableOnly.equals("yes"));
    }

    /**
     * Copies every map entry into a new Intent as String extras, so map input goes through exactly
     * the same parsing as intent input. A null value is stored as a null extra and is read back as
     * absent.
     */
    public static Notification create(Context ctx, Map<String, String> map, IntentCreator openAppIntentCreator, IntentCreator buttonIntentCreator, boolean enableWearableSpecifics) throws Exception {
        final Intent intent = new Intent();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return create(ctx, intent, openAppIntentCreator, buttonIntentCreator, enableWearableSpecifics);
    }
}
