/*
 * Keeps a journal of updater events as comma-separated lines in app storage, then reads and clears
 * it to compute run counts, download durations and auto-start intervals, and sends a chosen subset
 * as one analytics event through the Facebook AppEventsLogger. Every public log method ends in
 * logImpl, which appends one "timestamp,event,detail" line. processLog calls takeLog, walks the
 * records in file order pairing each Start with the next RunResult, and passes the resulting
 * counters to sendToFacebook. The last auto-run time is kept in SharedPreferences between batches.
 * The "--gatest" option keeps the journal, skips sending and skips saving that time.
 */
package ru.selranex.statistic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import ru.selranex.dgismobile.UpdateReceiver;
import ru.selranex.logging.Log;
import ru.selranex.qsdk.V4options;

/**
 * All members are static, so the journal file and the preferences entry are the only state shared
 * between calls.
 */
public class UpdaterStatistics {

    /**
     * Tag passed to every Log call in this class.
     */
    private static final String TAG = "Grym/UpdaterStatistics";

    // места, вызывающие регистрацию событий
    private static final String EVENT_JOB_STARTING_CHECK = "JobExecDoesStartCheck";
    /**
     * Event names are the second field of each journal line, and processLog uses them as counter
     * keys.
     */
    private static final String EVENT_JOB = "JobExec";
    private static final String EVENT_UPDATERECEIVER = "UpdateReceiver";
    private static final String EVENT_AUTO_RUN = "AutoRun";
    private static final String EVENT_CHECK_AND_RUN = "RunCheck";
    private static final String EVENT_DIRECT_RUN = "DirectRun";

    // старт и результат загрузки
    private static final String EVENT_NOT_STARTED = "NotStarted";
    private static final String EVENT_START_ERROR = "StartError";
    private static final String EVENT_START = "Start";
    /**
     * A RunResult record carries the result string as its detail; processLog subtracts the
     * timestamp of the preceding Start from its timestamp to get a run's duration.
     */
    private static final String EVENT_RUN_RESULT = "RunResult";

    // возможные НЕстарты
    public static final String NOTSTARTED_REASON_DISABLED = "Disabled";
    /**
     * Reasons are written as the detail of a NotStarted record and counted under keys such as
     * "NotStarted_Ignored". Only reasons whose joined key is in the Facebook set are sent.
     */
    public static final String NOTSTARTED_REASON_IGNORED = "Ignored";
    public static final String NOTSTARTED_REASON_ABORTED_RECENTLY = "AbortedRecently";
    public static final String NOTSTARTED_REASON_UPDATED_RECENTLY = "UpdatedRecently";
    public static final String NOTSTARTED_REASON_DAYTIME = "Daytime";

    // возможные НЕстарты Эко

    public static final String NOTSTARTED_REASON_ECO_CALLING = "Calling";
    public static final String NOTSTARTED_REASON_ECO_SYNC_OFF = "SyncOff";
    public static final String NOTSTARTED_REASON_ECO_BAD_NETWORK = "BadNetwork";
    public static final String NOTSTARTED_REASON_ECO_RAM = "LowRAM";
    public static final String NOTSTARTED_REASON_ECO_LOW_BATTERY = "LowBattery";

    // причины незапуска, равносильные низкой памяти
    public static final String NOTSTARTED_REASON_ECO_LOW_STORAGE = "SystemLowStorage";
    /**
     * Both low-space reasons also add to the combined "NotStarted_LowDisk" counter in processLog.
     * That combined key, not these two, is the one listed for sending.
     */
    public static final String NOTSTARTED_REASON_ECO_LOW_DOWNLOADS_SPACE = "LowDownloadsDisk";

    // для отправки на Фейсбук
    public static final String META_NOTSTARTED_REASON_ECO_LOW_DISK = "LowDisk";

    // возможные результаты загрузки
    public static final String RUN_RESULT_ABORTED = "Aborted";
    /**
     * logRunResult(Context, int, int) maps numeric codes onto these strings, and processLog treats
     * any result other than Done as a failed run.
     */
    public static final String RUN_RESULT_LOST_NETWORK = "NetworkLost";
    public static final String RUN_RESULT_KILLED = "Killed";
    public static final String RUN_RESULT_NO_DOWNLOADS_DIR = "NoDataDir";
    public static final String RUN_RESULT_DOWNLOADS_DIR_LOCKED = "DataDirLocked";
    public static final String RUN_RESULT_DONE = "Done";
    public static final String RUN_RESULT_ERROR = "Error";
    public static final String RUN_RESULT_UNKNOWN = "Unknown";

    // счётчики автозапусков днём и ночью
    public static final String META_COUNTER_AUTO_DAY_RUNS = "AutoDayRuns";
    /**
     * Each AutoRun record increments exactly one of these two counters, chosen by its timestamp.
     */
    public static final String META_COUNTER_AUTO_NIGHT_RUNS = "AutoNightRuns";

    // время загрузки - самая долгая, усреднённое и общее значение
    public static final String META_VALUE_MAX_ELAPSED_MS = "ElapsedMaxMs";
    /**
     * Milliseconds computed over every paired Start and RunResult, whatever the result was.
     */
    public static final String META_VALUE_AVERAGE_ELAPSED_MS = "ElapsedAverageMs";
    public static final String META_VALUE_TOTAL_TIME_MS = "TotalTimeMs";

    // то же самое, но только для успешных загрузок
    public static final String META_VALUE_MAX_DONE_ELAPSED_MS = "ElapsedDoneMaxMs";
    public static final String META_VALUE_AVERAGE_DONE_ELAPSED_MS = "ElapsedDoneAverageMs";

    // количество удачных загрузок
    public static final String META_VALUE_DONE_RUNS = "RunsDone";
    // количество неудачных
    public static final String META_VALUE_FAILED_RUNS = "RunsFailed";
    // true, если приложение считает что данные нуждаются в обновлении
    public static final String META_VALUE_APP_SHOULD_UPDATE = "AppShouldRunUpdate";
    // возраст данных в часах
    public static final String META_VALUE_DATA_AGE_HOURS = "DataAgeHrs";

    // средний и максимальный интевалы срабатывания автозапуска
    public static final String META_VALUE_AVERAGE_INTERVAL_HOURS = "AutoStartIntervalAverageHrs";
    /**
     * Hours between consecutive AutoRun records, including the gap from the last run of the
     * previous batch.
     */
    public static final String META_VALUE_MAX_INTERVAL_HOURS = "AutoStartIntervalMaxHrs";

    // метаинформация для записи в Facebook
    private static final Set<String> cFacebookEventParameters = new LinkedHashSet<>();

    /**
     * Name of the single analytics event. Its parameters are the counters whose keys appear in
     * cFacebookEventParameters.
     */
    public static final String FACEBOOK_EVENT_NAME = "dgs_UpdaterMeasureV1";

    static {
        // Whitelist of counter keys that sendToFacebook copies into the event. Joined entries use
        // joinedName so they match the "event_detail" keys built in processLog, for example
        // "NotStarted_Daytime". Keys left out, such as TotalTimeMs or the Done-only timings,
        // appear only in the debug log.
        cFacebookEventParameters.add(META_COUNTER_AUTO_DAY_RUNS);
        cFacebookEventParameters.add(META_COUNTER_AUTO_NIGHT_RUNS);
        cFacebookEventParameters.add(META_VALUE_MAX_ELAPSED_MS);
        cFacebookEventParameters.add(META_VALUE_AVERAGE_ELAPSED_MS);
        cFacebookEventParameters.add(META_VALUE_DONE_RUNS);
        cFacebookEventParameters.add(META_VALUE_FAILED_RUNS);
        cFacebookEventParameters.add(META_VALUE_APP_SHOULD_UPDATE);
        cFacebookEventParameters.add(META_VALUE_DATA_AGE_HOURS);
        cFacebookEventParameters.add(META_VALUE_AVERAGE_INTERVAL_HOURS);
        cFacebookEventParameters.add(META_VALUE_MAX_INTERVAL_HOURS);

        cFacebookEventParameters.add(EVENT_START);
        cFacebookEventParameters.add(EVENT_CHECK_AND_RUN);
        cFacebookEventParameters.add(joinedName(EVENT_NOT_STARTED, NOTSTARTED_REASON_ABORTED_RECENTLY));
        cFacebookEventParameters.add(joinedName(EVENT_NOT_STARTED, NOTSTARTED_REASON_UPDATED_RECENTLY));
        cFacebookEventParameters.add(joinedName(EVENT_NOT_STARTED, NOTSTARTED_REASON_DAYTIME));

        cFacebookEventParameters.add(joinedName(EVENT_NOT_STARTED, NOTSTARTED_REASON_ECO_CALLING));
        cFacebookEventParameters.add(joinedName(EVENT_NOT_STARTED, NOTSTARTED_REASON_ECO_SYNC_OFF));
        cFacebookEventParameters.add(joinedName(EVENT_NOT_STARTED, NOTSTARTED_REASON_ECO_BAD_NETWORK));
        cFacebookEventParameters.add(joinedName(EVENT_NOT_STARTED, NOTSTARTED_REASON_ECO_RAM));
        cFacebookEventParameters.add(joinedName(EVENT_NOT_STARTED, NOTSTARTED_REASON_ECO_LOW_BATTERY));
        cFacebookEventParameters.add(joinedName(EVENT_NOT_STARTED, META_NOTSTARTED_REASON_ECO_LOW_DISK));

        cFacebookEventParameters.add(joinedName(EVENT_RUN_RESULT, RUN_RESULT_ABORTED));
        cFacebookEventParameters.add(joinedName(EVENT_RUN_RESULT, RUN_RESULT_DONE));
        cFacebookEventParameters.add(joinedName(EVENT_RUN_RESULT, RUN_RESULT_ERROR));
        cFacebookEventParameters.add(joinedName(EVENT_RUN_RESULT, RUN_RESULT_LOST_NETWORK));

        // There are 10 + 5 + 6 + 4 = 25 entries, exactly the limit checked here. One more key
        // would fail this assert whenever assertions are enabled.
        assert (cFacebookEventParameters.size() <= 25);

    }

    // журнальный файл и его предельный размер

    private static final String LOG_FILE = "updater_journal.txt";
    /**
     * takeLog splits each line on this separator and keeps only the third field as the detail.
     */
    private static final String LOG_SEPARATOR = ",";
    /**
     * The limit is 1 MiB, or 1,048,576 bytes. It is checked before each append. Once the file is
     * larger, it is deleted and the new line starts a fresh file.
     */
    private static final long LOG_FILE_LIMIT = 1024 * 1024;
    /**
     * Timestamp of the last AutoRun record seen by processLog. It lets the first AutoRun of the
     * next batch produce an interval.
     */
    private static final String UPDATER_LAST_SEEN_AUTOSTART_TIME_KEY = "updater_statistics_last_seen_autostart_time";
    /**
     * Preferences file that holds the key above.
     */
    private static final String UPDATER_STATISTICS_SETTINGS = "update_service";

    public static void logCheckAndRun(Context context) {
        // Records no detail, so only the bare event counter grows.
        logImpl(context, EVENT_CHECK_AND_RUN, null);
    }

    public static void logJobSchedulerRun(Context context, int jobId) {
        // The detail joins "Job" and the id. For jobId 7 the detail is "Job7", counted as
        // "JobExec_Job7".
        logImpl(context, EVENT_JOB, "Job" + jobId);
    }

    public static void logJobSchedulerStaringCheck(Context context) {
        logImpl(context, EVENT_JOB_STARTING_CHECK, null);
    }

    public static void logUpdateReceiverRun(Context context, Intent intent) {
        // Errors are caught here, so a bad intent never reaches the caller. logImpl catches its
        // own errors as well.
        try {
            String intentName = null;
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && !action.isEmpty()) {
                    // Keeps only the text after the last dot of the action. For
                    // "android.intent.action.BOOT_COMPLETED" the detail is "BOOT_COMPLETED". A
                    // null intent, or an empty or null action, leaves the detail null, and logImpl
                    // writes that as empty.
                    String[] split = action.split("\\.");
                    intentName = split[split.length - 1];
                }
            }
            logImpl(context, EVENT_UPDATERECEIVER, intentName);
        } catch (Throwable e) {
            Log.e(TAG, "logUpdateReceiverRun exception: ", e);
        }
    }

    public static void logDirectRun(Context context) {
        logImpl(context, EVENT_DIRECT_RUN, null);
    }

    public static void logAutoRun(Context context) {
        logImpl(context, EVENT_AUTO_RUN, null);
    }

    public static void logNotStarted(Context context, String reason) {
        // The reason is normally one of the NOTSTARTED_REASON constants, but any string is written
        // as given.
        logImpl(context, EVENT_NOT_STARTED, reason);
    }

    public static void logStartError(Context context) {
        logImpl(context, EVENT_START_ERROR, null);
    }

    public static void logStart(Context context) {
        logImpl(context, EVENT_START, null);
    }

    public static void logRunResult(Context context, String runResultStr) {
        // The string goes straight in as the detail; processLog compares it with RUN_RESULT_DONE
        // to tell success from failure.
        logImpl(context, EVENT_RUN_RESULT, runResultStr);
    }

    /**
     * Maps result codes to strings: 0 gives Done and 2 gives Aborted. For 1, errorCode 1, 2 and 3
     * give NetworkLost, NoDataDir and DataDirLocked, and any other errorCode gives Error.
     * errorCode is read only when result is 1.
     */
    public static void logRunResult(Context context, int result, int errorCode) {
        String resultStr;
        switch (result) {
            case 0:
                resultStr = RUN_RESULT_DONE;
                break;
            case 1:
                switch (errorCode) {
                    case 1:
                        resultStr = RUN_RESULT_LOST_NETWORK;
                        break;
                    case 2:
                        resultStr = RUN_RESULT_NO_DOWNLOADS_DIR;
                        break;
                    case 3:
                        resultStr = RUN_RESULT_DOWNLOADS_DIR_LOCKED;
                        break;
                    default:
                        resultStr = RUN_RESULT_ERROR;
                        break;
                }
                break;
            case 2:
                resultStr = RUN_RESULT_ABORTED;
                break;
            default:
                // Any other result keeps its number in the text. For result 5 the detail is
                // "Unknown5", which counts as a failed run.
                resultStr = RUN_RESULT_UNKNOWN + result;
                break;
        }
        logRunResult(context, resultStr);
    }

    // методы внутренней реализации

    private static class EventRecord {
        /**
         * The empty defaults let processLog call isEmpty and equals on detail without a null check
         * when a line has only two fields.
         */
        long timestamp = 0;
        String event = "";
        String detail = "";
    }

    /**
     * The "--insecure" option moves the journal to the app's external files directory; otherwise
     * it lives in internal storage. If getExternalFilesDir returns null, the exception lands in
     * the caller's catch-all and nothing is read or written.
     */
    private static File logFile(Context context) {
        File dir;
        if (V4options.contains(context, "--insecure")) {
            dir = context.getExternalFilesDir(null);
        } else {
            dir = context.getFilesDir();
        }
        return new File(dir.getPath() + "/" + LOG_FILE);
    }

    /**
     * Synchronized on the class, as is takeLog, so an append can't interleave with a
     * read-and-delete inside this process.
     */
    private static synchronized void logImpl(Context context, String event, String detail) {
        try {
            final File log = logFile(context);
            if (log.exists()) {
                // The size is checked before writing, so the file can exceed the limit by at most
                // one line before it is reset.
                if (log.length() > LOG_FILE_LIMIT) {
                    Log.e(TAG, "Updater journal file grown up too large!");
                    log.delete();
                }
            }
            // Append mode adds to existing records instead of overwriting them.
            FileWriter writer = new FileWriter(log, true);
            try {
                // Example line: "12345,NotStarted,Daytime". A null detail yields
                // "12345,CheckAndRun," with an empty third field.
                String msg = System.currentTimeMillis() + LOG_SEPARATOR + event + LOG_SEPARATOR + (detail == null ? "" : detail) + "\n";
                Log.d(TAG, "Recording event: " + msg);
                writer.write(msg);
            } finally {
                writer.close();
            }
        } catch (Throwable e) {
            // All failures are only logged, so recording an event never throws into updater code.
            Log.e(TAG, "logImpl exception: ", e);
        }
    }

    /**
     * Returns the parsed records in file order and then deletes the file, outside test mode. Each
     * journal line is therefore processed at most once. An absent file gives an empty list.
     */
    private static synchronized ArrayList<EventRecord> takeLog(Context context) {
        ArrayList<EventRecord> res = new ArrayList<>();
        try {
            File log = logFile(context);
            if (log.exists()) {
                FileInputStream inputStream = new FileInputStream(log);

                // Requests a shared lock over the whole file, because a channel from a
                // FileInputStream is read-only and an exclusive lock on it would throw
                // NonWritableChannelException.
                final FileLock fileLock = inputStream.getChannel().tryLock(0, Long.MAX_VALUE, true);

                InputStreamReader inputreader = new InputStreamReader(inputStream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                try {
                    String line;
                    while ((line = buffreader.readLine()) != null) {
                        String[] fields = line.trim().split(LOG_SEPARATOR);
                        // A line with fewer than two fields ends the reading, so any lines after
                        // it are not parsed. Outside test mode they are deleted together with the
                        // file.
                        if (fields.length < 2) {
                            break;
                        }
                        EventRecord ev = new EventRecord();
                        // A non-numeric timestamp throws NumberFormatException. The finally block
                        // still closes and deletes the file, and records parsed before that line
                        // are still returned.
                        ev.timestamp = Long.parseLong(fields[0].trim());
                        ev.event = fields[1].trim();
                        if (fields.length >= 3) {
                            // Only the third field is kept, and unlike the first two it is not
                            // trimmed again.
                            ev.detail = fields[2];
                        }
                        res.add(ev);
                    }
                } finally {
                    // The lock is released before the streams close, and the file is deleted only
                    // after closing.
                    fileLock.release();
                    buffreader.close();
                    inputStream.close();

                    // In test mode the journal is kept, so the same records are counted again on
                    // the next processLog call.
                    if (!testMode(context)) {
                        log.delete();
                    } else {
                        Log.w(TAG, "Updater log was not cleaned up because we're working in test mode.");
                    }
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "takeLog NumberFormatException exception: "+e);
        } catch (Throwable e) {
            Log.e(TAG, "takeLog exception: ", e);
        }
        return res;
    }

    /**
     * Adds one to the key's count, creating it at 1 on first use.
     */
    private static void appendCounter(HashMap<String, Long> counters, String fieldName) {
        if (counters.containsKey(fieldName)) {
            counters.put(fieldName, counters.get(fieldName) + 1);
        } else {
            counters.put(fieldName, Long.valueOf(1));
        }
    }

    /**
     * Returns UTC epoch milliseconds for the data issue time, or -1 if parsing fails. It defaults
     * to issueDate at midnight, and uses the date and time read from stateFileName when that name
     * has the expected shape.
     */
    private static long issueInfoToLocalTimestamp(String issueDate, String stateFileName) {
        try {
            // Fallback value, used whenever the file name can't be parsed. A null issueDate
            // becomes the text "null 00-00-00", which fails to parse and gives -1.
            String issueDateTime = issueDate + " 00-00-00";
            try {
                String dateTag = "_";
                // These format strings are used only for their lengths: 10 characters for the date
                // and 8 for the time.
                String dateFormat = "YYYY-MM-DD";
                String timeFormat = "XX-YY-ZZ";
                // The time tag length is 11, covering the date plus "T".
                String timeTag = dateFormat + "T";
                int dateTagIndex = stateFileName.indexOf(dateTag);
                // Requires an underscore after position 0. The first underscore found is the one
                // used.
                if (dateTagIndex > 0) {
                    // Takes the 10 characters after the underscore. For a name made of a
                    // 1-character prefix, "_", a 10-character date, "T", an 8-character time and 1
                    // trailing character, the index is 1 and the slice is [2, 12).
                    String parsedIssueDate = stateFileName.substring(dateTagIndex + dateTag.length(), dateTagIndex + dateFormat.length() + 1);
                    int timeTagIndex = stateFileName.indexOf(parsedIssueDate + "T");
                    if (timeTagIndex > 0) {
                        // Takes the text from just after the "T" up to the character before the
                        // last one. In the example above the name has 22 characters, so the slice
                        // is [13, 21), exactly 8 characters long.
                        String parsedIssueTime = stateFileName.substring(timeTagIndex + timeTag.length(), stateFileName.length() - 1);
                        if (parsedIssueTime.length() == timeFormat.length()) {
                            issueDateTime = parsedIssueDate + " " + parsedIssueTime;
                        } else {
                            Log.e(TAG, "Unexpected time string length: \"" + parsedIssueTime + "\".");
                        }
                    } else {
                        Log.e(TAG, "Did not find time tag in: \"" + stateFileName + ", parsed date: "+parsedIssueDate+"\".");
                    }
                } else {
                    Log.e(TAG, "Did not find date tag in: \"" + stateFileName + "\".");
                }
            } catch (Throwable t) {
                // Any parsing failure, including a null stateFileName, is only logged, and the
                // midnight fallback is used.
                Log.e(TAG, "Exception while parsing state file name " + stateFileName + " : ", t);
            }
            // The pattern matches both the fallback and the hyphenated time from the file name.
            // Parsing in UTC makes the result independent of the device time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsedDateTime = format.parse(issueDateTime);
            return parsedDateTime.getTime();
        } catch (Throwable e) {
            Log.e(TAG, "issueInfoToLocalTimestamp exception: ", e);
        }
        return -1;
    }

    /**
     * For example, ("RunResult", "Done") gives "RunResult_Done".
     */
    static private String joinedName(String event, String detail) {
        return event + "_" + detail;
    }

    /**
     * Formats a duration as hours:minutes:seconds.millis without wrapping the hours. For 3723004
     * ms the result is "01:02:03.004"; zero or negative input gives the fixed text instead.
     */
    static private String msToLog(long ms) {
        if (ms <= 0) {
            return "uknown";
        }
        long h = ms / (1000 * 3600);
        long m = ms / (1000 * 60) % 60;
        long s = (ms / 1000) % 60;
        long mmm = ms % 1000;
        return String.format("%02d:%02d:%02d.%03d", h, m, s, mmm);
    }

    /**
     * Consumes the journal and reports one aggregated batch. openRegionIssueDate and
     * openRegionStateFileName only feed the data-age value.
     */
    public static void processLog(Context context, String openRegionIssueDate, String openRegionStateFileName) {
        try {
            final long now = System.currentTimeMillis();

            // отметку предыдущего автозапуска сохраняем в настройках, чтобы поддержать анализ зазора между автозапусками

            SharedPreferences prefs = context.getSharedPreferences(UPDATER_STATISTICS_SETTINGS, 0);
            // A stored value of 0 means no earlier auto run is known, so the first AutoRun in the
            // batch produces no interval.
            long lastAutoRun = prefs.getLong(UPDATER_LAST_SEEN_AUTOSTART_TIME_KEY, 0);

            // извлекаем записи и обрабатываем, если какие-то есть

            ArrayList<EventRecord> log = takeLog(context);
            // Returning here also leaves the stored auto-run time untouched and sends no event.
            if (log.size() == 0) {
                Log.d(TAG, "processLog: the log is empty.");
                return;
            }
            Log.d(TAG, "processLog: processing " + log.size() + " entries.");

            long runsCount = 0;
            long runsDone = 0;
            long runsFailed = 0;
            long elapsedTotal = 0;
            long elapsedMax = 0;

            long elapsedDoneTotal = 0;
            long elapsedDoneMax = 0;

            long intervalsTotal = 0;
            // Starts at -1 so that a batch without intervals reports -1 instead of 0.
            long intervalsMax = -1;
            long intervalsCount = 0;

            HashMap<String, Long> counters = new HashMap<>();
            for (int i = 0; i < log.size(); i++) {
                EventRecord curr = log.get(i);
                // Every record counts under its event name, and also under "event_detail" when it
                // has a detail.
                appendCounter(counters, curr.event);
                if (!curr.detail.isEmpty()) {
                    appendCounter(counters, joinedName(curr.event, curr.detail));
                }
                if (curr.event.equals(EVENT_AUTO_RUN)) {
                    // общий счётчик, а также записываем день и ночь
                    final boolean isNight = !UpdateReceiver.isUnwelcomeTimeOfDay(context, curr.timestamp);
                    appendCounter(counters, isNight ? META_COUNTER_AUTO_NIGHT_RUNS : META_COUNTER_AUTO_DAY_RUNS);

                    // считаем интервал
                    if (lastAutoRun > 0) {
                        // For example, a previous run at 1,000 ms and this one at 3,601,000 ms
                        // give 3,600,000 ms. Zero or negative gaps are left out of both the
                        // average and the maximum.
                        long interval = curr.timestamp - lastAutoRun;
                        if (interval > 0) {
                            // учитываем только положительные интервалы
                            intervalsCount++;
                            intervalsTotal += interval;
                            if (interval > intervalsMax) {
                                intervalsMax = interval;
                            }
                        } else {
                            Log.w(TAG, "Negative auto run interval value!");
                        }
                    }
                    // собираем данные об автозапуске в следующем обороте отмечаем как предыдушие
                    lastAutoRun = curr.timestamp;

                } else if (curr.event.equals(EVENT_START)) {
                    // ищем результат загрузки
                    for (int j = i + 1; j < log.size(); j++) {
                        // Searches forward for the first RunResult. Meeting another Start first
                        // ends the search, so that Start adds nothing, and each RunResult pairs
                        // only with its nearest preceding Start.
                        EventRecord next = log.get(j);
                        if (next.event.equals(EVENT_START)) {
                            Log.w(TAG, "processLog: found START without RESULT.");
                            break;
                        }
                        if (next.event.equals(EVENT_RUN_RESULT)) {
                            // общее время выполнения всех загрузок
                            long elapsed = next.timestamp - curr.timestamp;
                            runsCount++;
                            elapsedTotal += elapsed;
                            if (elapsed > elapsedMax) {
                                elapsedMax = elapsed;
                            }
                            // по успешным
                            if (next.detail.equals(RUN_RESULT_DONE)) {
                                runsDone++;
                                elapsedDoneTotal += elapsed;
                                if (elapsed > elapsedDoneMax) {
                                    elapsedDoneMax = elapsed;
                                }
                            } else {
                                runsFailed++;
                            }
                            break;
                        }
                    }
                } else if (curr.event.equals(EVENT_NOT_STARTED)) {
                    // обе причины нехватки места сводим в единый обобщающий счётчик
                    if (curr.detail.equals(NOTSTARTED_REASON_ECO_LOW_STORAGE)
                            || curr.detail.equals(NOTSTARTED_REASON_ECO_LOW_DOWNLOADS_SPACE)) {
                        // Added on top of the per-reason counter already made above, so one record
                        // raises both "NotStarted_SystemLowStorage" and "NotStarted_LowDisk".
                        appendCounter(counters, joinedName(curr.event, META_NOTSTARTED_REASON_ECO_LOW_DISK));
                    }
                }
            }

            long elapsedAverage = -1;
            if (runsCount > 0) {
                // Rounded to the nearest millisecond: a total of 10 over 4 runs gives (10 + 2) / 4
                // = 3.
                elapsedAverage = (elapsedTotal + runsCount / 2) / runsCount;
            }

            long elapsedDoneAverage = -1;
            // Stays at -1 when there were no successful runs, or when they all had zero total
            // time.
            if (elapsedDoneTotal > 0 && runsDone > 0) {
                elapsedDoneAverage = (elapsedDoneTotal + runsDone / 2) / runsDone;
            }

            long dataAge = -1;
            long issueDatelocalTimestamp = issueInfoToLocalTimestamp(openRegionIssueDate, openRegionStateFileName);
            // Stays at -1 when the issue time can't be parsed. Since -1 is below zero,
            // sendToFacebook leaves DataAgeHrs out.
            if (issueDatelocalTimestamp > 0) {
                dataAge = now - issueDatelocalTimestamp;
            }

            // приложение само решает когда ему нужно обновиться, не дожидаясь службы
            boolean appShouldRunUpdate = !UpdateReceiver.updatedNotSoLongAgoWaitForService(context);

            // The same rounding as the elapsed average. It stays at -1 when no positive interval
            // was found.
            long intervalsAverage = -1;
            if (intervalsCount > 0 && intervalsTotal > 0) {
                intervalsAverage = (intervalsTotal + intervalsCount / 2) / intervalsCount;
            }

            // Metric values share the counters map with the event counts. A negative value here
            // marks "not available".
            counters.put(META_VALUE_TOTAL_TIME_MS, elapsedTotal);
            counters.put(META_VALUE_MAX_ELAPSED_MS, elapsedMax);
            counters.put(META_VALUE_AVERAGE_ELAPSED_MS, elapsedAverage);

            counters.put(META_VALUE_MAX_DONE_ELAPSED_MS, elapsedDoneMax);
            counters.put(META_VALUE_AVERAGE_DONE_ELAPSED_MS, elapsedDoneAverage);

            counters.put(META_VALUE_DONE_RUNS, runsDone);
            counters.put(META_VALUE_FAILED_RUNS, runsFailed);
            counters.put(META_VALUE_APP_SHOULD_UPDATE, appShouldRunUpdate ? Long.valueOf(1) : Long.valueOf(0));
            // toHours truncates: 5,399,999 ms, just under an hour and a half, becomes 1.
            counters.put(META_VALUE_DATA_AGE_HOURS, dataAge > 0 ? TimeUnit.MILLISECONDS.toHours(dataAge) : Long.valueOf(-1));

            // Positive averages under one hour become 0, and a missing value becomes -1.
            counters.put(META_VALUE_AVERAGE_INTERVAL_HOURS, intervalsAverage > 0 ? TimeUnit.MILLISECONDS.toHours(intervalsAverage) : Long.valueOf(-1));
            counters.put(META_VALUE_MAX_INTERVAL_HOURS, intervalsMax > 0 ? TimeUnit.MILLISECONDS.toHours(intervalsMax) : Long.valueOf(-1));

            // отладочный вывод

            TreeSet<String> sortedOutput = new TreeSet<>(counters.keySet());
            // Keys are sorted before printing so the debug output is stable between runs.
            String message = "";
            for (String key : sortedOutput) {
                message += "UPDATER_STATS: " + key + "=" + counters.get(key) + "\n";
            }
            Log.d(TAG, message);

            // отправка информации на analitic сервис Фейсбуке
            sendToFacebook(context, counters);

            // The auto-run time is saved only after a successful pass and outside test mode. It
            // holds the last AutoRun timestamp of this batch, or the earlier value when the batch
            // had none.
            if (!testMode(context)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(UPDATER_LAST_SEEN_AUTOSTART_TIME_KEY, lastAutoRun);
                editor.apply();
            }
        } catch (Throwable e) {
            Log.e(TAG, "processLog exception: ", e);
        }
    }

    /**
     * Builds a Bundle from the whitelisted non-negative counters and logs it as one event. Any
     * failure is only logged.
     */
    private static void sendToFacebook(Context context, Map<String, Long> counters) {
        try {
            // выставляем параметры, какие будем передавать

            Map<String, Long> eventProperties = new HashMap<>();
            // Whitelisted keys that never occurred in this batch are simply absent from the event,
            // not sent as zero.
            for (String key : counters.keySet()) {
                if (cFacebookEventParameters.contains(key)) {
                    eventProperties.put(key, counters.get(key));
                }
            }

            // Nothing is sent if the logger can't be created.
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            if (logger == null) {
                Log.e(TAG, "AppEventsLogger.newLogger returned null!");
                return;
            }

            Bundle eventBundle = new Bundle();
            boolean test = testMode(context);

            for (String key : eventProperties.keySet()) {
                long value = eventProperties.get(key);
                // Each key goes through AnalyticsTracker.fixEventNameLength before being used as
                // the bundle key.
                String correctKey = AnalyticsTracker.fixEventNameLength(key);
                // проверяем потерянные или неверные значения
                if (value >= 0) {
                    if (test) {
                        Log.d(TAG, "sendToFacebook: " + correctKey + " => " + value);
                    }
                    eventBundle.putLong(correctKey, value);
                } else {
                    if (test) {
                        Log.d(TAG, "sendToFacebook: " + correctKey + " => NEGATIVE");
                    }
                }
            }


            // в тестовом режиме событие на Фейсбук не отправляется

            if (!test) {
                // Sent once per processLog call, with every parameter collected above.
                logger.logEvent(FACEBOOK_EVENT_NAME, eventBundle);
                Log.d(TAG, "Event successfully recorded.");
            } else {
                Log.d(TAG, "Facebook event not sent because analytics work in test mode.");
            }
        } catch (Throwable e) {
            Log.e(TAG, "sendToFacebook exception: ", e);
        }
    }

    /**
     * Test mode is switched on by the "--gatest" option. It keeps the journal, blocks the Facebook
     * event and skips saving the auto-run time.
     */
    private static boolean testMode(Context context) {
        return V4options.contains(context, "--gatest");
    }
}
