/*
 * Pulls push messages from a server on a periodic schedule and hands each deliverable one to the
 * push receiver on the main thread. scheduleJob registers a persisted periodic job, and each run
 * of onStartJob, or a direct processHelper call, runs process on a background thread. process
 * loads the stored queue from messages.json into the static mMessages array, appends messages
 * fetched by sendGet, drains deliverable entries through getMessage and writes what remains back
 * to the file. Messages held back during night hours therefore stay in the file and are retried on
 * a later run.
 */
package ru.selranex.dgismobile;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.selranex.firebase.GrymFirebaseReceiverActivity;
import ru.selranex.logging.Log;

/**
 * This job service does pull pushes from server
 * instead of subscribing via Firebase.
 */
public class AltPushJobService extends JobService {
    private static final String TAG = "Grym/AltPushJobService";

    /**
     * The night window spans midnight: an hour counts as night when it is at least 22 or below 10,
     * so 23:00 and 09:59 are night while 10:00 is not.
     */
    private static final Integer NIGHT_TIME_BEGIN_HOUR = 22;
    private static final Integer NIGHT_TIME_END_HOUR = 10;
    private static final String UPDATEJOBSERVICE_JOB_ALT_PUSH_INTERVAL = "alt_push_interval";
    /**
     * Kept in the app's internal files directory; loadMessages and saveMessages read and overwrite
     * it as a whole.
     */
    private static final String mMessagesFilename = "messages.json";

    /**
     * Queue shared by every call in the process: loadMessages replaces it, registerMessages
     * appends to it, getMessage removes from it and saveMessages persists it.
     */
    private static JSONArray mMessages = new JSONArray();

    /* Renames payload keys to the ones expected by the push receiver */
    private static Bundle adoptData(Bundle bundle)
    {
        // Works in place on the given bundle and returns the same object, so a null bundle comes
        // back as null. Only keys that are present are moved: each value is copied under its new
        // name and the old key is removed.
        if (bundle != null) {
            Map<String, String> keys = new HashMap<>();
            keys.put("url", "dgis_external_url");
            keys.put("external_url_report", "dgis_external_url_report");
            for (String key : keys.keySet()) {
                if (bundle.containsKey(key)) {
                    String value = bundle.getString(key);
                    bundle.putString(keys.get(key), value);
                    bundle.remove(key);
                }
            }
        }
        return bundle;
    }

    /**
     * Id 4 must match the id that purgeErrorneousAndObsoleteJobs counts, since duplicates are
     * found by this id.
     */
    private static JobInfo buildAltPushJobInfo(Context context) {
        final int altPushJobId = 4;
        JobInfo.Builder builder = new JobInfo.Builder(
                altPushJobId, new ComponentName(context.getPackageName(), AltPushJobService.class.getName()));

        SharedPreferences preferences = getSharedPreferences(context);
        // The interval comes from the "alt_push_interval" preference and defaults to 4 * 3600 *
        // 1000 = 14,400,000 ms.
        long jobIntervalMs = preferences.getLong(
                UPDATEJOBSERVICE_JOB_ALT_PUSH_INTERVAL, 4 * 3600 * 1000); // 4 hours

        // Starting with API 24 the flex time is set explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The interval is raised to the platform minimum period if needed. The flex is a fifth
            // of the interval, e.g. 14,400,000 / 5 = 2,880,000 ms (48 minutes), but never below
            // the platform minimum flex.
            jobIntervalMs = Math.max(jobIntervalMs, JobInfo.getMinPeriodMillis());
            long jobFlexMs = Math.max(jobIntervalMs / 5, JobInfo.getMinFlexMillis());

            Log.i(TAG, "Alternative push job: jobIntervalMs = " + jobIntervalMs + ", jobFlexMs = " + jobFlexMs);
            builder.setPeriodic(jobIntervalMs, jobFlexMs);
        } else {
            builder.setPeriodic(jobIntervalMs);
        }

        // Persisted jobs stay scheduled across device reboots. Any network type is enough, and
        // from API 26 the job also waits until the battery is not low.
        builder.setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setRequiresBatteryNotLow(true)
                    .setRequiresStorageNotLow(false);
        }
        return builder.build();
    }

    /**
     * Maps each JSON value to a bundle entry by its runtime class name and recurses into nested
     * objects. Values of other classes, such as arrays or JSON null, are logged and left out. A
     * JSONException ends the loop and returns whatever was filled in so far.
     */
    public static Bundle convertJsonToBundle(JSONObject jsonObject)
    {
        Bundle bundle = new Bundle();
        try {
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object obj = jsonObject.get(key);
                switch (obj.getClass().getSimpleName()) {
                    case "String":
                        bundle.putString(key, (String) obj);
                        break;
                    case "Integer":
                        bundle.putInt(key, (Integer) obj);
                        break;
                    case "Long":
                        bundle.putLong(key, (Long) obj);
                        break;
                    case "Boolean":
                        bundle.putBoolean(key, (Boolean) obj);
                        break;
                    case "JSONObject":
                        bundle.putBundle(key, convertJsonToBundle((JSONObject) obj));
                        break;
                    case "Float":
                        bundle.putFloat(key, (Float) obj);
                        break;
                    case "Double":
                        bundle.putDouble(key, (Double) obj);
                        break;
                    default:
                        Log.e(TAG, "Enexpected value type met " + obj.getClass().getSimpleName());
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse json", e);
        }
        return bundle;
    }

    /**
     * Returns the first deliverable message as a bundle, or null when the queue holds none.
     * Scanning from the front, night-restricted messages are skipped and kept during night hours.
     * Every other message examined is removed, and if its "ttl" is still in the future its
     * "payload" becomes the result, with "created_at" added as "sentTime". Expired messages are
     * dropped without notice and the scan moves on. A failure is logged and returns what was found
     * so far, which ends the drain loop in process when that is null.
     */
    private static Bundle getMessage()
    {
        Bundle bundle = null;
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        try {
            int i = 0;
            while (i < mMessages.length()) {
                JSONObject message = mMessages.getJSONObject(i);
                // Messages that must not disturb at night stay queued until morning
                if (message.optBoolean("do_not_disturb_at_night", false) && (hour >= NIGHT_TIME_BEGIN_HOUR || hour < NIGHT_TIME_END_HOUR)) {
                    ++i;
                    continue;
                }
                // After removing at i, the index already points at the next entry, so i is not
                // advanced on this path.
                mMessages.remove(i);
                // ttl is compared directly with the current epoch milliseconds, so it is an
                // absolute expiry time, not a duration.
                if (now < message.getLong("ttl")) {
                    JSONObject payload = message.getJSONObject("payload");
                    bundle = convertJsonToBundle(payload);
                    long sentTime = message.getLong("created_at");
                    bundle.putLong("sentTime", sentTime);
                    break;
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "Failed to get message", t);
        }
        return bundle;
    }

    /**
     * This package-named preferences file holds the job interval, user agent, pull URL and token
     * that this class reads.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        final String prefstag = context.getPackageName() + ".SharedPreferencesHelper";
        return context.getSharedPreferences(prefstag, Context.MODE_PRIVATE);
    }

    /**
     * Leaves mMessages unchanged when the file is missing or empty, or when its content fails to
     * parse. Lines are concatenated without separators.
     */
    private static synchronized void loadMessages(Context context) {
        String textString = "";
        BufferedReader bufferedReader = null;
        FileInputStream fin = null;
        try {
            File file = new File(context.getFilesDir(), mMessagesFilename);
            if (!file.exists() || file.length() == 0) {
                Log.i(TAG, "file does not exist or empty.");
                return;
            }

            fin = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fin);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                textString += line;
            }
        } catch (Throwable t) {
            Log.e(TAG, "Failed to read file", t);
        } finally {
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
                if (fin != null)
                    fin.close();
            } catch (Throwable t) {
                Log.e(TAG, "Failed to close", t);
            }
        }

        try {
            // If reading failed, textString may still be empty; parsing then throws and the
            // previous queue is kept.
            mMessages = new JSONArray(textString);
        } catch (Throwable t) {
            Log.e(TAG, "Failed create json array", t);
        }
    }

    /**
     * Runs on a background thread, and the handler decides where bundles are processed, here the
     * main looper. Loading before registering keeps stored messages ahead of new ones. Saving
     * after the drain keeps delivered messages from being sent again on the next run.
     */
    public static void process(Context context, Handler handler) {
        loadMessages(context);
        try {
            String responseString = sendGet(context);
            // sendGet returns an empty string both when no token is set and on any non-200
            // response, so both cases end up here.
            if (responseString.isEmpty()) {
                Log.i(TAG, "Response is empty. No new messages.");
            } else {
                JSONObject response = new JSONObject(responseString);
                JSONArray messages = response.getJSONArray("messages");
                registerMessages(messages);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Failed to get alt request: ", t);
        }
        Bundle bundle;
        // Drains every deliverable message now. Each one is posted separately, so delivery happens
        // later on the handler's thread in queue order.
        while ((bundle = getMessage()) != null) {
           // A separate effectively final variable is needed because the lambda cannot capture the
           // reassigned loop variable.
           Bundle finalBundle = adoptData(bundle);
           handler.post(() -> {
               GrymFirebaseReceiverActivity.processFirebaseBundle(context, finalBundle, true);
           });
        }
        saveMessages(context);
    }

    /**
     * Starts one processing run outside the job scheduler on a new single-thread executor, so no
     * jobFinished call is involved.
     */
    public static void processHelper(Context context) {
        try {
            Executor exec = Executors.newSingleThreadExecutor();
            Handler mainthreadHandler = new Handler(Looper.getMainLooper());
            exec.execute(()
                        -> process(context, mainthreadHandler));
        } catch (Throwable t) {
            Log.e(TAG, "Failed to run get alt push request thread: ", t);
        }
    }

    /**
     * Counts pending jobs with id 4 and passes the count to purgeJobId. Errors are logged, and
     * scheduling goes on afterwards.
     */
    private static void purgeErrorneousAndObsoleteJobs(JobScheduler jobScheduler) {
        // WORKAROUND: check if the same job got scheduled multiple times
        try {
            List<JobInfo> scheduledJobList = jobScheduler.getAllPendingJobs();
            int init_pendingFileCheckCount = 0;
            for (int testIndex = 0; testIndex < scheduledJobList.size(); ++testIndex) {
                JobInfo info = scheduledJobList.get(testIndex);
                if (info.getId() == 4) {
                    ++init_pendingFileCheckCount;
                }
            }
            purgeJobId(jobScheduler, 4, init_pendingFileCheckCount);
        } catch (Throwable t) {
            Log.e(TAG, "purgeErrorneousAndObsoleteJobs exception: ", t);
        }
    }

    /**
     * Does nothing for a count of 1 or less, so a single pending job is left for schedule to
     * replace. Otherwise cancel is repeated once for each counted copy before scheduleJobImpl
     * schedules a fresh job.
     */
    private static void purgeJobId(JobScheduler jobScheduler, int jobId, int numberOfScheduledJobs) {
        if (numberOfScheduledJobs > 1) {
            Log.w(TAG, "purgeJobId: WORKAROUND: Fixing " + numberOfScheduledJobs + " hanging job(s) with id " + jobId);
            for (int i = 0; i < numberOfScheduledJobs; ++i) {
                jobScheduler.cancel(jobId);
            }
        }
    }

    /**
     * Appends fetched messages after those loaded from the file, keeping the server's order.
     */
    private static void registerMessages(JSONArray messages) {
        for (int i = 0; i < messages.length(); ++i) {
            JSONObject obj = messages.optJSONObject(i);
            mMessages.put(obj);
        }
    }

    /**
     * Overwrites the file with the current queue, so messages that getMessage already removed,
     * delivered or expired, disappear from disk. If the stream cannot be opened, the error is
     * logged and nothing is written.
     */
    private static synchronized void saveMessages(Context context) {
        Writer writer = null;
        try {
            File file = new File(context.getFilesDir(), mMessagesFilename);
            FileOutputStream fOut = new FileOutputStream(file);

            writer = new OutputStreamWriter(fOut, "UTF-8");
        } catch (Throwable t) {
            Log.e(TAG, "Could not create userdata directory or do initlial message file: " + t);
        }
        if (writer != null) {
            try {
                writer.write(mMessages.toString());
            } catch (IOException e) {
                Log.e(TAG, "File write failed: " + e.toString());
            } catch (Throwable t) {
                Log.e(TAG, "Failed to write file", t);
            } finally {
                try {
                    writer.close();
                } catch (Throwable t) {
                    Log.e(TAG, "Failed to write file", t);
                }
            }

        }
    }

    /**
     * Never throws: any failure inside scheduleJobImpl yields false.
     */
    public static boolean scheduleJob(final Context context) {
        try {
            return scheduleJobImpl(context);
        } catch (final Throwable t) {
            Log.e(TAG, "Exception in scheduleJob: ", t);
        }
        return false;
    }

    /**
     * Synchronized on the class so concurrent calls cannot interleave purge and schedule. A result
     * other than RESULT_SUCCESS becomes an exception that the catch below logs, so the method then
     * returns false.
     */
    public static synchronized boolean scheduleJobImpl(final Context context) {
        try {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler == null) {
                Log.w(TAG, "scheduleJobImpl: JobScheduler is null!");
                return false;
            } else {
                purgeErrorneousAndObsoleteJobs(jobScheduler);
                int result = jobScheduler.schedule(buildAltPushJobInfo(context));
                if (result == JobScheduler.RESULT_SUCCESS) {
                    Log.i(TAG, "scheduleJobImpl: scheduled the jobs.");
                    return true;
                } else {
                    throw new Exception("scheduleJobImpl: failed to schedule the jobs, results: " + result);
                }
            }
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "scheduleJobImpl IllegalArgumentException exception: " + ex);
        }
            catch (final Throwable t) {
            Log.e(TAG, "scheduleJobImpl exception: ", t);
        }
        return false;
    }

    /**
     * Returns the response body as one string with its lines joined without separators. It returns
     * an empty string when no token is stored or the status is not 200. The token goes into the
     * query string of the URL taken from preferences. IOExceptions from connecting or reading
     * propagate to process, which logs them.
     */
    private static String sendGet(Context ctx) throws IOException {
        SharedPreferences prefs = getSharedPreferences(ctx);
        String userAgent = prefs.getString("UserAgent", "MapApp Android");
        String apiURL = prefs.getString("pusherPullUrl", "https://pusher-pull.example/api/1.0/fetch");
        String apiToken = prefs.getString("pusherPullToken", "");
        if (apiToken.isEmpty())
            return "";

        HttpURLConnection httpClient = (HttpURLConnection) new URL(apiURL + "?token=" + apiToken).openConnection();
        httpClient.setRequestMethod("GET");
        httpClient.setRequestProperty("User-Agent", userAgent);
        int responseCode = httpClient.getResponseCode();

        StringBuffer response = new StringBuffer();

        Log.d(TAG, "GET Response Code = " + responseCode);

        if (responseCode == HttpURLConnection.HTTP_OK) {
            BufferedReader br = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));
            String inputLine;

            while ((inputLine = br.readLine()) != null) {
                response.append(inputLine);
            }
            br.close();
            Log.i(TAG, response.toString());
        } else {
            Log.e(TAG, "GET request not worked");
        }
        return response.toString();
    }

    /**
     * Returning true tells the scheduler that work continues after this method returns. The
     * background run posts jobFinished to the main thread once process completes, passing false so
     * no retry is requested.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "onStartJob: id = " + params.getJobId());
        // this is going to be called on main thread so use a separate one
        try {
            Executor exec = Executors.newSingleThreadExecutor();
            Handler mainthreadHandler = new Handler(Looper.getMainLooper());
            exec.execute(()
                        -> {
                            process(getApplicationContext(), mainthreadHandler);
                            mainthreadHandler.post(
                                    () -> jobFinished(params, false));
                        });
        } catch (Throwable t) {
            Log.e(TAG, "Failed to run get alt push request thread: ", t);
            // no jobFinished in this case
        }
        Log.i(TAG, "onStartJob: done.");
        return true;
    }

    /**
     * Returning false asks the scheduler not to reschedule this interrupted run; the periodic
     * schedule itself stays in place.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "onStopJob");
        // We do not need to handle this case here
        return false;
    }
}
