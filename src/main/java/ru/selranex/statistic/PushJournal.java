/*
 * Records push notification events as sessions in a push_journals journal and returns them as one
 * JSON string on request. log runs a whole session in one call: the data string becomes the
 * session object, the push type, UTC offset and last location are added, and the file is written
 * at once. processLogs drains all stored files.
 */
package ru.selranex.statistic;

import android.content.Context;

import org.json.JSONObject;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.V4options;

public class PushJournal {
    private static final String TAG = "Grym/PushJournal";
    private static final int MAX_LOGGED_SESSIONS = 100;
    private static final EventJournal mJournal = new EventJournal("push_journals", TAG + "/EJ", MAX_LOGGED_SESSIONS);
    /**
     * Values passed as the type argument of log and stored under "type".
     */
    public static int PUSH_RECEIVED = 1;
    public static int PUSH_CLICKED = 2;

    /**
     * Logs a push as it's been described in the incoming data, add location, timezone offset and
     * then saves in the internal directory.
     *
     * @param type push type
     * @param data data string
     */
    public static synchronized void log(final Context context, final int type, final String data) {
        try {
            if (V4options.verboseMode(context) || V4options.contains(context, "--testbss")) {
                Log.i(TAG, "[EventJournal] log event " + type + ": " + data);
            } else {
                Log.i(TAG, "[EventJournal] log event " + type);
            }

            // Malformed data throws a JSONException here, caught below, so no file is written for
            // it.
            mJournal.startSession(context, data);
            mJournal.sessionData().put("type", type);
            mJournal.addUtcOffset();
            // If no location is available addLocation returns false, but the session is still
            // written without geoPosition.
            mJournal.addLocation(context);
            mJournal.endSession(context);

        } catch (Throwable e) {
            Log.e(TAG, "log() exception: ", e);
        }

    }

    /**
     * Helper routine for creating and filling out a JSON object.
     */
    public static JSONObject makeLogObject(final String tag,
                           final String campaign,
                           final String title,
                           final String body,
                           final String url,
                           final String reportUrl) {
        try
        {
            Log.i(TAG, "[EventJournal] makeLogObject");

            JSONObject obj = new JSONObject();
            obj.put("tag", tag);
            obj.put("notificationCampaign", campaign);
            obj.put("title", title);
            obj.put("body", body);
            obj.put("url", url);
            obj.put("reportUrl", reportUrl);
            return obj;

        } catch (Throwable e) {
            Log.e(TAG, "makeLogObject exception: ", e);
        }
        return new JSONObject();
    }

    /**
     * Parses all logs.
     *
     * @return JSON string with logs
     */
    public static synchronized String processLogs(final Context context) {
        try {
            Log.i(TAG, "[EventJournal] processLogs");

            JSONObject jsonLogs = mJournal.processLogs(context);
            // If the journal returns null, toString throws, the catch logs it and the result is
            // null.
            return jsonLogs.toString();

        } catch (Throwable e) {
            Log.e(TAG, "processLogs exception: ", e);
        }

        return null;
    }
}
