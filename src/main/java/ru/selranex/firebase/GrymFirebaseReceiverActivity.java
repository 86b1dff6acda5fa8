/*
 * Handles a push message delivered as the extras of an activity intent, and always finishes the
 * activity once that handling is done. On each resume it accepts only extras with a message id. It
 * skips a bundle whose MD5 matches the single stored hash of the last bundle seen. Otherwise it
 * passes the bundle to processFirebaseBundle. That method checks the recognized keys in a fixed
 * order: external URL, plain text body, dial number, uninstall tracking. It turns the first match
 * into a call to GrymPushNotification.urlNotification. The static helpers are public so other
 * entry points can reuse the same checks.
 */
package ru.selranex.firebase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import ru.selranex.dgismobile.AppResources;
import ru.selranex.logging.Log;
import ru.selranex.qsdk.V4options;
import ru.selranex.statistic.AnalyticsTracker;

/**
 * Activity with no UI of its own: all work happens in onResume, which ends with finish().
 */
public class GrymFirebaseReceiverActivity extends Activity {
    /**
     * Campaign value that makes processFirebaseBundle build a parking session URL from the
     * booking_id key.
     */
    private static final String PARKING_SESSION_VALUE = "parking_payment_booked_end_soon";
    public static final String SETTINGS = "GrymFirebaseReceiver";
    /**
     * Preference key holding one hex MD5 string, so only a bundle equal to the most recent one is
     * detected as a repeat.
     */
    public static final String SETTINGS_PROCESSED_BUNDLE_HASH = "GrymFirebaseReceiverLastBundleHash";
    private static final String TAG = "Grym/FirebaseReceiver";

    /**
     * True unless the option is present; processFirebaseBundle returns false at once when this is
     * false.
     */
    public static boolean anyPushProcessingEnabled(Context context)
    {
        return !V4options.contains(context, "--disable-push");
    }

    @SuppressLint("CommitPrefEdits")
    public static boolean bundleIsTheLastProcessedOne(Context context, Bundle bundle, boolean makeRemember)
    {
        // Returns true only when the bundle's hash equals the stored one. Only the last hash is
        // kept, so the sequence A, A, B, A gives false, true, false, false. With makeRemember, a
        // new hash is stored before returning false. Any exception, including a missing MD5
        // algorithm, is logged and reported as not processed, so the bundle is handled again.
        try {

            // We will assume that a bundle is the same if its string form is the same
            String currentHash = md5Hex(bundleToStringForHash(bundle));

            SharedPreferences preferences = context.getSharedPreferences(SETTINGS, Context.MODE_MULTI_PROCESS);
            // The default can never equal a 32-character hex hash, so the first bundle ever seen
            // counts as new.
            String savedHash = preferences.getString(SETTINGS_PROCESSED_BUNDLE_HASH, "");

            if (!currentHash.equals(savedHash)) {
                if (makeRemember) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(SETTINGS_PROCESSED_BUNDLE_HASH, currentHash);
                    // commit writes synchronously, so the hash is stored before the caller starts
                    // processing. The SuppressLint annotation covers the lint warning about using
                    // commit.
                    editor.commit();
                }
                return false;
            }

            return true;

        } catch (Throwable exception) {

            // Log exception and report bundle as not yet processed
            Log.e(TAG, "Exception while checking bundle hash: ", exception);
            return false;
        }
    }

    /**
     * Builds one "key=value" line per entry, with "<null>" for null values. The result depends on
     * keySet iteration order and on each value's toString, and the hash inherits both.
     */
    private static String bundleToStringForHash(Bundle bundle)
    {
        final StringBuilder result = new StringBuilder();

        for (String key : bundle.keySet()) {
            final Object value = bundle.get(key);
            result.append(key)
                    .append("=")
                    .append((null != value) ? value.toString() : "<null>")
                    .append("\n");
        }

        return result.toString();
    }

    public static boolean isFirebaseExtrasBundle(Context context, Bundle bundle)
    {
        // A null bundle is rejected before logging, since the logging iterates its keys.
        if (null == bundle) return false;

        logBundleContentsInDevMode(context, bundle);

        String messageId = bundle.getString("google.message_id");
        // The bundle counts as a push only if it holds a String under "google.message_id"; the
        // value itself is not checked.
        return null != messageId;
    }

    // Logs all objects in the passed Bundle
    private static void logBundleContents(Bundle bundle)
    {
        Log.d(TAG, "Contents of the bundle:");
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (null != value) {
                // Logs the runtime class too, since Bundle values of different types can print
                // identically.
                Log.d(TAG, String.format("....%s = %s (%s)", key, value.toString(), value.getClass().getName()));
            } else {
                Log.d(TAG, String.format("....%s <null>", key));
            }
        }
        Log.d(TAG, "....end of the contents.");
    }

    private static void logBundleContentsInDevMode(Context context, Bundle bundle)
    {
        // Contents are dumped only when verbose mode is on.
        if (V4options.verboseMode(context)) logBundleContents(bundle);
    }

    /**
     * Hashes the string's bytes in the platform default charset. Each of the 16 digest bytes
     * becomes two lowercase hex digits, for 32 characters in all. A missing algorithm is rethrown
     * as a plain Exception for the caller's catch.
     */
    private static String md5Hex(String toHash) throws Exception {
        String result;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(toHash.getBytes());
            byte[] digest = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aDigest : digest) {
                // The mask turns a signed byte into 0..255: byte -1 gives 255, which prints as
                // "ff". Byte 10 gives "a", which the loop below pads to "0a".
                String h = Integer.toHexString(0xFF & aDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("Failed to get hashing algorithm: " + e);
        }

        return result;
    }

    // Returns:
    // true = the contents are recognized and a proper action is performed
    // false = the contents are incorrect or unrecognizable
    public static boolean processFirebaseBundle(Context context, Bundle bundle, boolean forceNotification)
    {
        // Only the first matching branch runs. In the URL branch, true means this package need not
        // stay alive for the URL, and false means it should. onResume ignores the result. Any
        // exception is logged and gives false.
        try {

            if (null == bundle) {
                Log.d(TAG, "processFirebaseBundle: null bundle!");
                return false;
            }

            if (!anyPushProcessingEnabled(context)) {
                Log.w(TAG, "processFirebaseBundle: pushes are disabled!");
                return false;
            }

            // Defaults to "" so the comparison below cannot fail on a missing key.
            String externalUrlFromCampaign = bundle.getString("campaign", "");
            if (externalUrlFromCampaign.equals(PARKING_SESSION_VALUE)) {
                // Writes into the caller's bundle, so the built URL also reaches urlNotification
                // and the click tracking data. A missing booking_id leaves the URL ending in a
                // slash.
                bundle.putString("dgis_external_url", "https://maps.example/parking_session/" + bundle.getString("booking_id", ""));
            }

            String externalUrl = bundle.getString("dgis_external_url");
            // Passed on as the report URL for the push journal, both here and in the text branch.
            String externalUrlForJournal = bundle.getString("dgis_external_url_report");

            // Check whether the push demands that a notification be displayed
            String forceNotificationOverride = bundle.getString("dgis_force_notification");
            // Only the exact string "yes" forces a notification; any other value leaves the
            // caller's flag as it is.
            if ((null != forceNotificationOverride) && forceNotificationOverride.equals("yes")) {
                Log.d(TAG, "processFirebaseBundle: forcing displaying of notification!");
                forceNotification = true;
            }

            // If data for the beta program exists and no URL is given, use the market link
            String betaPromoText = bundle.getString("dgis_beta_promo");
            // Applies only when no URL key exists. A URL key that is present but empty is kept and
            // becomes "dgis:" below.
            if ((null != betaPromoText) && !betaPromoText.isEmpty() && externalUrl == null) {
                externalUrl = "market://details?id=com.example.preview";
            }

            // Is this bundle a command to open an external URL?
            if (null != externalUrl) {

                Log.d(TAG, "processFirebaseBundle: got command to open external URL.");

                if (externalUrl.isEmpty()) {
                    Log.d(TAG, "processFirebaseBundle: the URL is empty, defaulting to dgis:");
                    externalUrl = "dgis:";
                }

                // Determine whether the URL must be opened in an external app
                boolean openExternally = stringToBoolean(bundle.getString("dgis_open_in_external_app"), false);

                String dgisFilterRegions = bundle.getString("dgis_filter_regions");
                // Filters by region. A list such as "1 , 2,3" splits into "1", "2" and "3". If the
                // last sent region is "2", the push goes on. If no region is known yet, or none of
                // the entries match, the push is dropped and true is returned.
                if (dgisFilterRegions != null && !dgisFilterRegions.isEmpty()) {
                    String mostRecentRegion = AnalyticsTracker.getLastSentOpenRegion(context);
                    if (mostRecentRegion == null || mostRecentRegion.isEmpty()) {
                        return true;
                    }

                    String[] split = dgisFilterRegions.split("\\s*,\\s*");
                    boolean matched = false;

                    for (String s : split) {
                        if (mostRecentRegion.equals(s)) {
                            matched = true;
                            break;
                        }
                    }

                    Log.d(TAG, "Region match: " + mostRecentRegion + ": " + (matched ? "YES" : "NO"));

                    if (!matched) {
                        return true;
                    }
                }

                // Title and text of the notification
                String titleResource = bundle.getString("title");
                // Title fallback order: title, URL title, beta promo description, then the app
                // name resource.
                if (null == titleResource) {
                    titleResource = bundle.getString("dgis_external_url_title");
                    if (null == titleResource) titleResource = bundle.getString("dgis_beta_promo_description");
                    if (null == titleResource) titleResource = context.getResources().getString(AppResources.string.app_name_dgismobile);
                }
                String text = bundle.getString("body");
                if (null == text) text = bundle.getString("dgis_external_url_description");
                if (null == text) text = "";

                // An empty tag turns off duplicate suppression in urlNotification.
                String pushTag = bundle.getString("dgis_push_tag");
                if (null == pushTag) pushTag = "";

                // getLong yields 0 when "sentTime" is missing or not a long, and 0 hides the
                // notification timestamp.
                GrymPushNotification.urlNotification(context, forceNotification, openExternally, externalUrl, externalUrlForJournal, titleResource, text, pushTag, bundle.getLong("sentTime"), bundle);

                // With a forced notification or an external open, the URL will not be handled
                // inside this process now, so true is returned.
                if (forceNotification || openExternally) {
                    return true;
                }

                // Only http: and https: URLs are checked. Any other scheme, such as dgis:, skips
                // the block and returns false below.
                boolean isExternalUrl = externalUrl.startsWith("http:") || externalUrl.startsWith("https:");
                try {

                    // Only explicit HTTP: and HTTPS: links are checked: if no activity of this
                    // package handles the URL, return true so the process can be terminated.

                    if (isExternalUrl) {

                        Intent testIntent = new Intent(Intent.ACTION_VIEW);
                        testIntent.setData(Uri.parse(externalUrl));
                        PackageManager packageManager = context.getPackageManager();
                        // The loop below decides whether any activity able to view this URL
                        // belongs to this package.
                        List<ResolveInfo> resolveResults = packageManager.queryIntentActivities(testIntent, 0);

                        boolean canBeHandledLocally = false;
                        for (ResolveInfo info : resolveResults) {
                            String packageName = info.activityInfo.packageName;
                            if (context.getPackageName().equals(packageName)) {
                                canBeHandledLocally = true;
                                break;
                            }
                        }

                        if (!canBeHandledLocally) {
                            Log.d(TAG, "[deeplink] This type of URL is not handled by Navitor - the process can be terminated.");
                            return true;
                        }

                        Log.d(TAG, "[deeplink] This type of URL is handled by Navitor - should not terminate process.");
                        return false;
                    }

                } catch (Throwable ex) {

                    Log.e(TAG, "[deeplink] Exception when checking for internal URL: ", ex);

                }

                Log.d(TAG, "[deeplink] Internal or unknown type URL - should not terminate process.");

                // Return false so the caller does not terminate the process
                return false;
            }

            // Is this bundle a command to post a text notification?
            String text = bundle.getString("body");
            String titleResource = bundle.getString("title");
            if ((null != text) && !text.isEmpty()) {

                if (null == titleResource || titleResource.isEmpty())
                    titleResource = context.getResources().getString(AppResources.string.app_name_dgismobile);

                // The fixed "selranex:" URL is pinned to this package by adjustIntentPackage. Sent
                // time 0 and an empty tag mean no timestamp and no duplicate suppression.
                GrymPushNotification.urlNotification(context, forceNotification, false, "selranex:", externalUrlForJournal, titleResource, text, "", 0, bundle);
                return true;
            }

            // Is the bundle for dialing?
            String dialInstructions = bundle.getString("pushdial");
            // Dial branch. A non-blank "message" is also shown as a toast. The notification title
            // is the message, or else the number. The description is the number, unless the title
            // already equals it. Example: pushdial "123" with no message gives title "123" and
            // description "".
            if ((null != dialInstructions) && !dialInstructions.isEmpty()) {
                String statusBarText = bundle.getString("message");
                if ((null != statusBarText) && (statusBarText.trim().length() > 0)) {
                    showToastInThread(context, statusBarText);
                }
                if ((null == statusBarText) || statusBarText.isEmpty()) statusBarText = dialInstructions;
                // No bundle is passed, so this notification carries no click tracking extras.
                GrymPushNotification.urlNotification(
                    context, false, false, "tel:" + dialInstructions, "", statusBarText,
                    statusBarText.equals(dialInstructions) ? "" : dialInstructions, "", 0, null
                );
                return true;
            }

            // Uninstall tracking pushes are recognized and ignored
            if (null != bundle.getString("af-uinstall-tracking")) {
                return true;
            }

            if (null != bundle.getString("dgis_uninstall_tracking")) {
                Log.i(TAG, "Uninstall tracking push detected!");
                return true;
            }

            Log.w(TAG, "processFirebaseBundle: could not find a recognizable command!");

            // Dumps the unrecognized bundle when verbose mode is on.
            logBundleContentsInDevMode(context, bundle);

            return false;

        } catch (Throwable exception) {

            Log.e(TAG, "processFirebaseBundle: exception: ", exception);

        }

        // Reached only after an exception, since every branch in the try returns.
        return false;
    }

    /**
     * A Toast needs a thread with a Looper, so a new thread prepares one. It shows the toast and
     * loops until the idle handler quits the looper. The thread ends when the loop returns. Every
     * failure is only logged.
     */
    private static void showToastInThread(final Context context, final String text)
    {
        try {
            Thread th = new Thread() {
                @Override
                public void run() {
                    try {
                        Looper.prepare();
                        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                            int idle_count_ = 0;

                            @Override
                            public boolean queueIdle() {
                                try {
                                    // Returning true keeps the handler registered after the first
                                    // idle pass. The looper quits on the second, which ends
                                    // Looper.loop() and the thread.
                                    if (++idle_count_ == 2) {
                                        Looper.myLooper().quit();
                                        return false;
                                    } else {
                                        return true;
                                    }
                                } catch (Throwable exception) {
                                    Log.e(TAG, "showToastInThread => queueIdle exception: " + exception);
                                }
                                return false;
                            }
                        });
                        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                        toast.show();
                        Looper.loop();
                    } catch (Throwable exception) {
                        Log.e(TAG, "showToastInThread => run exception: " + exception);
                    }
                }
            };
            th.start();
        } catch (Throwable exception) {
            Log.e(TAG, "showToastInThread exception: " + exception);
        }

    }

    /**
     * Null or empty gives nullValue. Otherwise only "0" is false, so "1", "yes" and "false" all
     * give true.
     */
    private static boolean stringToBoolean(String s, boolean nullValue) {
        if (null != s && !s.isEmpty()) {
            return !s.equals("0");
        }
        return nullValue;
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");

        try {
            super.onResume();
            // Checks both the intent and its extras for null before reading them.
            if ((null != getIntent()) && (null != getIntent().getExtras())) {

                Bundle bundle = getIntent().getExtras();

                // Make sure that the intent we are processing is indeed sent by Firebase.
                //
                if (isFirebaseExtrasBundle(this, bundle)) {

                    // Check if this has already been processed, never mind the outcome.
                    // For that, we save the "last seen hash" in the preference area and compare against it.
                    // The hash is MD5 of the bundle's string representation.

                    if (bundleIsTheLastProcessedOne(this, bundle, true)) {

                        Log.d(TAG, "The intent has already been processed!");

                    } else {

                        Log.d(TAG, "Relaying intent...");
                        processFirebaseBundle(this, bundle, false);

                    }

                } else {

                    Log.w(TAG, "The intent extras were not recognized as Firebase push data.");

                }

            } else {

                Log.w(TAG, "The intent contains no extras.");

            }
        } catch (Throwable exception) {
            Log.e(TAG, "Exception in onResume: ", exception);
        }

        // Runs after every path, including exceptions, so the activity never stays on screen.
        finish();
    }
}
