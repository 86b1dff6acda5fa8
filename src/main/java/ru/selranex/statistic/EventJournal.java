/*
 * Builds one JSON object per session and stores each as a .json file named by its end time in a
 * per-journal directory, later gathering all of them into one "sessions" array. A session runs
 * from startSession, which sets the shared mSessionData and stamps "ts", through optional adders
 * (location, UTC offset, device info) that put keys into it, to endSession, which stamps "endTs",
 * trims old files, writes the file and clears mSessionData. processLogs reads and deletes every
 * .json file it finds. Between endSession and the next startSession mSessionData is null, so
 * adders log an exception or return false instead of recording anything.
 */
package ru.selranex.statistic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.selranex.dgismobile.DeviceState;
import ru.selranex.dgismobile.UpdateService;
import ru.selranex.logging.Log;
import ru.selranex.qsdk.Jurisdiction;
import ru.selranex.qsdk.V4options;

/**
 * Basic class for writing JSON objects as journal entries. It provides building blocks like support
 * for a limited number of sessions, getting environment info, current timestamp etc.
 */
public class EventJournal {
    /**
     * Subdirectory name placed under "userdata" by storageDir.
     */
    private String mDir;
    private String mTag;
    /**
     * Upper bound on session files; garbageCollector trims the directory to one less so the file
     * about to be written still fits.
     */
    private int mMaxLoggedSessions;
    /**
     * The session being filled; null before the first startSession and after each endSession. All
     * adders write into it, and sessionData() hands it out live.
     */
    private JSONObject mSessionData = null;

    /**
     *
     * @param dir Directory name in userdata for storing journal.
     * @param tag Tag for logcat.
     * @param maxLoggedSessions Maximum number of recorded sessions.
     */
    EventJournal(final String dir, final String tag, final int maxLoggedSessions) {
        mDir = dir;
        mTag = tag;
        mMaxLoggedSessions = maxLoggedSessions;
    }

    /**
     * Deletes the oldest .json files when the directory holds too many entries. The count covers
     * every entry, so the tmp file or any other file can push it over the limit, but only .json
     * files are ever deleted.
     */
    private void garbageCollector(final Context context, final String storageDirName) throws Exception {
        File storageDir = new File(storageDirName);
        File[] fileList = storageDir.listFiles();
        if (fileList.length <= mMaxLoggedSessions - 1) {
            // Not all files will be deleted, only JSON.
            return;
        }
        Log.i(mTag, "[EventJournal] garbageCollector: too many files: " + fileList.length);
        // Example: with a limit of 100 and 120 entries, numExcess is 120 - 99 = 21, and the first
        // 21 .json names in sorted order are removed.
        int numExcess = fileList.length - (mMaxLoggedSessions - 1);
        int numDropped = 0;

        // A sorting failure is only logged; deletion then proceeds in whatever order listFiles
        // returned.
        try {
            // Sort files alphabetically - that's time ascending.
            if (Build.VERSION.SDK_INT >= 24) {
                Arrays.sort(fileList, Comparator.comparing(java.io.File::getName));
            } else {
                // File's natural ordering compares path names, which for entries of one directory
                // gives the same order as comparing names.
                Arrays.sort(fileList);
            }
        } catch (Throwable e) {
            Log.e(mTag, "[EventJournal] Sorting exception: ", e);
        }

        for (File file : fileList) {
            String filePath = file.getPath();
            if (filePath.endsWith(".json")) {
                Log.i(mTag, "[EventJournal] garbageCollector: dropping: " + file.getName());
                file.delete();
                ++numDropped;
                if (numDropped >= numExcess) {
                    // That's all we have to do here.
                    break;
                }
            }
        }
    }

    // Creates the journal directory if needed and returns its path.
    private String storageDir(Context context) throws Exception {
        // The journal lives under "userdata/<mDir>" in external app storage when the "--insecure"
        // option is set, and in internal app storage if not.
        String uriSuffix = "/userdata/" + mDir;
        String storageDirName;
        if (V4options.contains(context, "--insecure")) {
            storageDirName = context.getExternalFilesDir(null).getPath() + uriSuffix;
        } else {
            storageDirName = context.getFilesDir().getPath() + uriSuffix;
        }
        // The result of mkdirs is not checked, so an already existing directory needs no special
        // case.
        new File(storageDirName).mkdirs();
        return storageDirName;
    }

    /**
     * Epoch milliseconds; the UTC zone on the calendar does not change this value, which is zone
     * independent.
     */
    private long timeStamp() throws Exception {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
    }

    /**
     * Check if the location permission is granted and add the last fix, if available, together with
     * coordinate age.
     *
     * @return success flag
     */
    public boolean addLocation(final Context context) {
        // Each failing gate returns false and leaves the session unchanged; any exception,
        // including the one thrown when no session is open, is logged and also gives false.
        try
        {
            if (Jurisdiction.anonymize(context))
            {
                Log.i(mTag, "[EventJournal] Anonymous mode - not recording location.");
                return false;
            }

            // On API level 29 and above no location is recorded at all, whatever the permission
            // state.
            if (Build.VERSION.SDK_INT >= 29) {
                Log.i(mTag, "[EventJournal] Skip due to Android 10+");
                return false;
            }

            // Either coarse or fine permission is enough; it stops only when both are missing.
            if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Permission missing
                Log.i(mTag, "[EventJournal] No permission to access location.");
                return false;
            }

            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if ( locationManager == null ) {
                Log.e(mTag, "[EventJournal] Could not resolve LocationManager.");
                return false;
            }

            // Reads the passive provider's cached fix, so no new location request is made.
            Location lastKnownPosition = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (lastKnownPosition == null) {
                Log.i(mTag, "[EventJournal] Last known location is not available.");
                return false;
            }

            JSONObject geoPosition = new JSONObject();
            geoPosition.put("lon", lastKnownPosition.getLongitude());
            geoPosition.put("lat", lastKnownPosition.getLatitude());
            geoPosition.put("accuracy", lastKnownPosition.getAccuracy());
            // Age in milliseconds between now and the fix; e.g. a fix at 1,000,000 read at
            // 1,060,000 gives 60000.
            long coordinateAge = timeStamp() - lastKnownPosition.getTime();
            geoPosition.put("age", coordinateAge);

            // Replaces any geoPosition already in this session.
            mSessionData.put("geoPosition", geoPosition);

        } catch (Throwable e) {
            Log.e(mTag, "[EventJournal] addLocation exception: ", e);
            return false;
        }
        return true;
    }

    /**
     * Add timezone offset in format "+hh:mm".
     *
     * @return success flag
     */
    public boolean addUtcOffset() {
        try
        {
            // The offset is taken for the default zone at the current instant, so daylight saving
            // in effect now is included.
            TimeZone timezone = TimeZone.getDefault();
            int utcOffsetMs = timezone.getOffset(new Date().getTime());
            int utcOffsetSeconds = utcOffsetMs / 1000;
            String sign = "+";
            if (utcOffsetSeconds < 0)
            {
                sign = "-";
                utcOffsetSeconds = -utcOffsetSeconds;
            }
            // Example: -12600000 ms gives -12600 s, sign "-" and 12600 s, then 12600 / 3600 = 3
            // hours and (12600 / 60) % 60 = 30 minutes, so "-03:30"; a zero offset gives "+00:00".
            String utcOffset = sign + String.format("%02d:%02d", (utcOffsetSeconds / 3600), (utcOffsetSeconds / 60) % 60);

            mSessionData.put("utcOffset", utcOffset);
        }
        catch (Throwable e)
        {
            Log.e(mTag, "[EventJournal] addUtcOffset exception: ", e);
            return false;
        }
        return true;
    }

    /**
     * This MUST be called to finish filling the event prior to writing to the file system.
     */
    public synchronized void endSession(final Context context) {
        // With no open session the first put throws, the catch logs it and nothing is written.
        try {
            Log.i(mTag, "[EventJournal] endSession");
            mSessionData.put("endTs", timeStamp());

            String dirName = storageDir(context);
            // Content goes to a fixed tmp file first and gets the .json name only after the writer
            // is closed, so processLogs, which reads only .json files, does not pick up a partly
            // written session.
            File tmpFile = new File(dirName + "/tmp");
            // Naming by epoch milliseconds gives the name order that garbageCollector relies on.
            File destFile = new File(dirName + "/" + System.currentTimeMillis() + ".json");

            // Trimming runs before the write, so the new file is not among the entries counted.
            garbageCollector(context, dirName);

            Writer wr = null;
            try {
                String outTxt = mSessionData.toString();
                if (V4options.verboseMode(context)) {
                    Log.i(mTag, "[EventJournal] Recording event JSON: " + outTxt);
                }

                wr = new FileWriter(tmpFile);
                wr.write(outTxt);

            } finally {
                if (wr != null) {
                    wr.close();
                }
            }
            tmpFile.renameTo(destFile);

        } catch (Throwable e) {
            Log.e(mTag, "[EventJournal] endSession exception: ", e);
        }
        // Nullify in any case to retire the block if it is called again without startSession().
        mSessionData = null;
    }

    /**
     * Adds device state.
     */
    public void insertDeviceInfo(final Context context) {
        // A failing step skips the remaining ones through the shared catch; keys already put stay
        // in the session.
        try {
            mSessionData.put("infoApiLevel", Build.VERSION.SDK_INT);
            mSessionData.put("infoNet", DeviceState.getActiveNetworkFamilyTypeName(context));
            mSessionData.put("infoRoaming", DeviceState.isRoaming(context));
            mSessionData.put("infoMetered", DeviceState.isActiveNetworkMetered(context));

            // Storage statistics.
            if (UpdateService.vfsPathSaved(context)) {
                String vfsPath = UpdateService.vfsPath(context);
                if (vfsPath == null) {
                    // Should not have happened.
                    Log.e(mTag, "[EventJournal] VFS path is 'saved' but null (probably the directory was deleted).");
                    // Returning here skips only the storage keys; the API level and network keys
                    // above are already in the session.
                    return;
                }
                StatFs statFs = new StatFs(vfsPath);

                long blockCount = statFs.getBlockCountLong();
                long blockSize = statFs.getBlockSizeLong();
                // Use "AvailableBytes" to match the free space displayed by the Storage settings
                // screen.
                long freeSpace = statFs.getAvailableBytes() / (1024 * 1024);

                if (blockCount > 0 && blockSize > 0) {
                    // Example: 1,000,000 blocks of 4096 bytes are 4,096,000,000 bytes, which
                    // truncates to 3906 MB.
                    long diskSizeMb = (blockCount * blockSize) / (1024 * 1024);
                    mSessionData.put("infoStorageSize", diskSizeMb);
                    mSessionData.put("infoStorageFree", freeSpace);
                }
            }
        } catch (Throwable e) {
            Log.e(mTag, "[EventJournal] insertInfo exception: ", e);
        }
    }

    /**
     * Parse all accumulated journal files and put them into an array, then put it into the object.
     * Processed files are deleted.
     */
    public synchronized JSONObject processLogs(final Context context) {
        // mSessionData is not touched, so an open session is unaffected.
        try {
            JSONArray sessions = new JSONArray();

            File storageDir = new File(storageDir(context));
            File[] fileList = storageDir.listFiles();
            // Files come in listFiles order, which is unspecified, so the array is not sorted by
            // time.
            for (File file : fileList) {
                String filePath = file.getPath();
                if (!filePath.endsWith(".json")) {
                    // Only process files with .json extension.
                    continue;
                }
                Log.i(mTag, "[EventJournal] Processing: " + filePath);

                String everything = "";
                try {
                    FileInputStream inputStream = new FileInputStream(file);
                    InputStreamReader ins = new InputStreamReader(inputStream);
                    BufferedReader reader = new BufferedReader(ins);
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Lines are joined without separators; endSession writes each session
                            // as the single-line output of toString.
                            everything += line;
                        }
                    } finally {
                        reader.close();
                        inputStream.close();
                    }
                    JSONObject jObj = new JSONObject(everything);
                    sessions.put(jObj);
                } finally {
                    // Each file is deleted whether it parsed or not; a parse error then leaves the
                    // loop through the outer catch, so the call returns null and files not yet
                    // reached stay for a later call.
                    file.delete();
                }
            }

            // The result has the shape {"sessions": [...]}; an empty directory gives an empty
            // array.
            JSONObject jSessions = new JSONObject();
            jSessions.put("sessions", sessions);

            return jSessions;

        } catch (Throwable e) {
            Log.e(mTag, "[EventJournal] processLogs exception: ", e);
        }

        return null;
    }

    /**
     * Returns the live session object, not a copy, so callers can add keys before endSession; null
     * when no session is open.
     */
    public JSONObject sessionData() {
        return mSessionData;
    }

    /**
     * Starts a session with the given event object and adds a timestamp to it.
     * @param obj API-specific part of the event info.
     */
    public synchronized void startSession(final Context context, JSONObject obj) {
        try {
            Log.i(mTag, "[EventJournal] startSession");

            // A given object becomes the session itself, so later puts also change the caller's
            // object. An unfinished previous session is dropped without being written.
            if (obj != null) {
                mSessionData = obj;
            } else {
                mSessionData = new JSONObject();
            }
            mSessionData.put("ts", timeStamp());
        } catch (Throwable e) {
            Log.e(mTag, "[EventJournal] startSession exception: ", e);
        }
    }

    /**
     * Start session without additional data.
     */
    public void startSession(final Context context) {
        startSession(context, new JSONObject());
    }

    /**
     * Start session with data given as a JSON string.
     */
    public void startSession(final Context context, String jsonStr) throws JSONException {
        // A malformed string throws here before startSession runs, leaving any current session in
        // place.
        JSONObject jSessionData = new JSONObject(jsonStr);
        startSession(context, jSessionData);
    }
}
