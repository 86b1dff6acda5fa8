/*
 * Keeps two small string maps, tracer keys and system info, mirrors them in a JSON file, and
 * builds the tracer library's configuration and log bridge. Storage is loaded lazily and only
 * once, on the first init, set or system-info request. On load, obsolete entries are removed and
 * stored keys are replayed to the tracer. Setters change the in-memory maps under one mutex and
 * only set a dirty flag. commitTracerStrings later writes both maps as a single file. Each map has
 * a size cap, and the oldest entries are evicted first.
 */
package ru.selranex.dgismobile;

import android.app.Application;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.ProcessInfo;
import ru.selranex.qsdk.V4options;
import ru.ok.tracer.CoreTracerConfiguration;
import ru.ok.tracer.HasTracerConfiguration;
import ru.ok.tracer.HasTracerLogger;
import ru.ok.tracer.HasTracerSystemInfo;
import ru.ok.tracer.Tracer;
import ru.ok.tracer.TracerConfiguration;
import ru.ok.tracer.crash.report.CrashFreeConfiguration;
import ru.ok.tracer.crash.report.CrashReportConfiguration;
import ru.ok.tracer.disk.usage.DiskUsage;
import ru.ok.tracer.disk.usage.DiskUsageConfiguration;
import ru.ok.tracer.disk.usage.GlobalDirs;
import ru.ok.tracer.heap.dumps.HeapDumpConfiguration;
import ru.ok.tracer.profiler.sampling.SamplingProfilerConfiguration;
import ru.ok.tracer.profiler.systrace.SystraceProfilerConfiguration;
import ru.ok.tracer.startup.TracerStartup;
import ru.ok.tracer.utils.TracerLoggerDelegate;

public class GrymMobileApplicationAppTracerHelper implements HasTracerConfiguration, HasTracerLogger, HasTracerSystemInfo {
    private static final String TAG = "Grym/GrymMobileAppTracer";

    /**
     * When true, key and system-info values are logged even without verbose mode.
     */
    public static final boolean APPTRACER_DEBUG = false;

    /**
     * Cap for the keys map; storeKeyValueInObject evicts entries to keep it. Loading more than
     * this many stored keys aborts the replay.
     */
    private static final int MAX_KEYS = 15;
    private static final int MAX_SYSTEM_INFO = 10;
    /**
     * Empty, so filterObsoleteValues removes no tracer keys at present.
     */
    private static final String OBSOLETE_KEYS[] = {
    };
    // Values that are no longer reported; they are removed from persistent storage
    private static final String OBSOLETE_SYSTEM_INFO[] = {
        "AppInstanceId",
        "Deeplink",
        "DeviceID",
        "RegionCode",
        "RegionName",
        "RegionIssueDate",
        "GooglePlayInstalled",
    };

    private Application mApplication = null;

    /**
     * Guards the two JSON maps and both flags. loadStorage, storeKeyValueInObject,
     * commitTracerStrings and getTracerSystemInfo each lock it.
     */
    private final Object mStorageMutex = new Object();
    /**
     * Dirty flag, set by any map change and cleared before a write. Only commitTracerStrings acts
     * on it.
     */
    private boolean mStorageChanged = false;
    /**
     * Set before the file is read, so a failed or empty load is never retried during the process
     * lifetime.
     */
    private boolean mStorageInitialized = false;
    private JSONObject mSystemInfoObject = new JSONObject();
    private JSONObject mKeysObject = new JSONObject();

    public GrymMobileApplicationAppTracerHelper(Application application) {
        mApplication = application;
    }

    /**
     * Called after loading so entries dropped from these lists disappear from the file on the next
     * commit.
     */
    private void filterObsoleteValues() {
        for (String erase_key: OBSOLETE_KEYS) {
            if (mKeysObject.remove(erase_key) != null) {
                Log.i(TAG, "Removing obsolete key: " + erase_key);
                mStorageChanged = true;
            }
        }
        for (String erase_value: OBSOLETE_SYSTEM_INFO) {
            if (mSystemInfoObject.remove(erase_value) != null) {
                Log.i(TAG, "Removing obsolete system info: " + erase_value);
                mStorageChanged = true;
            }
        }
    }

    /**
     * Lines are concatenated without separators, which is harmless for JSON. A missing file or any
     * read error yields "".
     */
    private static String loadFile(String fileName) {
        try {
            File file = new File(fileName);
            if (file.exists()) {
                StringBuilder sb = new StringBuilder();
                FileInputStream fileInputStream = new FileInputStream(file);
                InputStreamReader streamReader = new InputStreamReader(fileInputStream);
                BufferedReader bufferedReader = new BufferedReader(streamReader);
                String line;
                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    bufferedReader.close();
                    fileInputStream.close();
                }
                return sb.toString();
            }
        } catch (Throwable t) {
            Log.e(TAG, "loadFile exception: ", t);
        }
        return ""; // This covers possible exceptions: it is already saved in logs, so replace with simplest empty data
    }

    /**
     * With no file or an empty file, the method returns early and both maps stay empty. A JSON
     * parse error is caught by the outer catch, which also leaves the maps empty.
     */
    private void loadStorage() {
        synchronized(mStorageMutex) {
            try {
                if (!mStorageInitialized) {
                    mStorageInitialized = true;
                    String storageString = loadFile(tracerStorageFile());
                    if (storageString == null || storageString.isEmpty()) {
                        return;
                    }

                    JSONObject storage = new JSONObject(storageString);
                    
                    try {
                        // A missing or non-object section becomes an empty map instead of failing
                        // the whole load.
                        mKeysObject = storage.getJSONObject("keys");
                    } catch (JSONException ex) {
                        mKeysObject = new JSONObject();
                    }

                    try {
                        mSystemInfoObject = storage.getJSONObject("systemInfo");
                    } catch (JSONException ex) {
                        mSystemInfoObject = new JSONObject();
                    }

                    // Cleared so that only changes made by filtering or replay trigger the
                    // immediate commit below.
                    mStorageChanged = false;
                    filterObsoleteValues();
                    setInitialKeysToTracer();
                    if (mStorageChanged) {
                        commitTracerStrings();
                    }
                }
            } catch (Throwable t) {
                Log.e(TAG, "loadStorage exception: ", t);
            }
        }
    }

    /**
     * Pushes every stored key to the tracer at load time, so keys set in earlier runs are reported
     * again. A stored key count above MAX_KEYS raises a RuntimeException that is not caught here.
     * It reaches loadStorage's catch, skipping the commit after the first 15 keys have been sent.
     */
    private void setInitialKeysToTracer() {
        try {
            Iterator<String> iter = mKeysObject.keys();
            boolean verbose = V4options.verboseMode(mApplication);
            int num = 0;
            while (iter.hasNext()) {
                if (num >= MAX_KEYS) {
                    throw new RuntimeException("Number of persistently stored keys is more than the limit!"); // Should not be exception
                }
                num += 1;
                String key = iter.next();
                String value = mKeysObject.getString(key);
                Tracer.setKey(key, value);
                // Values are logged only in verbose or debug mode; otherwise just the key name.
                if (verbose || APPTRACER_DEBUG) {
                    Log.i(TAG, "TracerKey: " + key + "=\"" + value + "\"");
                } else {
                    Log.i(TAG, "TracerKey: " + key);
                }
            }
        } catch (JSONException ex) {
            Log.e(TAG, "setInitialKeysToTracer exception: ", ex);
            // On a malformed value the whole keys map is discarded and marked dirty, so the next
            // commit overwrites the bad data.
            mKeysObject = new JSONObject();
            mStorageChanged = true;
        }
    }

    /**
     * Writing the same value again is a no-op and leaves the dirty flag alone. Overwriting an
     * existing key never evicts.
     */
    private void storeKeyValueInObject(JSONObject object, String key, String value, int maxkeys) {
        synchronized(mStorageMutex) {
            try {
                boolean keyExists = false;
                if (object.has(key)) {
                    String oldValue = object.getString(key);
                    if (oldValue.equals(value)) {
                        return; // Nothing to do: already exists with the necessary value
                    } else {
                        keyExists = true; // Remember because it exists, so it will be overwritten, without size increase
                    }
                }

                if (object.length() >= maxkeys && !keyExists) {
                    // If the new value is to be added and we have too many keys, remove the first element (to be approximately safe)
                    Log.e(TAG, "storeKeyValueInObject: too many values " + "(" + object.length() + "/" + maxkeys + ") when adding " + key);
                    // Evicts until one slot is free. Example: with maxkeys 10 and 10 entries, one
                    // key is removed (whichever keys() yields first), leaving 9, and the put
                    // brings it back to 10.
                    while (object.length() > 0 && object.length() > maxkeys - 1) {
                        String delkey = (String)object.keys().next();
                        Log.w(TAG, "storeKeyValueInObject: dropping " + delkey);
                        object.remove(delkey);
                    }
                }

                object.put(key, value);
                mStorageChanged = true;
            } catch (JSONException ex) {
                Log.e(TAG, "storeKeyValueInObject exception: ", ex);
                return;
            }
        }
    }

    /**
     * Declared to throw; every caller catches Throwable. Both branches use the same file name and
     * differ only in the directory.
     */
    private String tracerStorageFile() throws Exception {
        if (mApplication == null) {
            throw new RuntimeException("Null mApplication in tracerStorageFile!"); // Should not be exception
        }
        // With the --insecure option the file lives in app-specific external storage instead of
        // internal storage.
        if (V4options.contains(mApplication, "--insecure")) {
            return mApplication.getExternalFilesDir(null).getPath() + "/apptracer_strings.json";
        } else {
            return mApplication.getFilesDir().getPath() + "/apptracer_strings.json";
        }
    }

    public void commitTracerStrings() {
        synchronized(mStorageMutex) {
            if (!mStorageChanged) {
                return;
            }

            Writer writer = null;
            try {
                // Cleared before writing, so a failed write is not retried until another change
                // sets the flag again.
                mStorageChanged = false;

                JSONObject result = new JSONObject();
                result.put("keys", mKeysObject);
                result.put("systemInfo", mSystemInfoObject);

                // Replaces the whole file with both maps each time; there is no partial update.
                writer = new FileWriter(new File(tracerStorageFile()));
                writer.write(result.toString());
            } catch (Throwable t) {
                Log.e(TAG, "commitTracerStrings exception: ", t);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Throwable tt) {
                        Log.e(TAG, "commitTracerStrings exception: ", tt);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public List<TracerConfiguration> getTracerConfiguration() {
        // Profiling and disk-usage checks are enabled only for the preview package name.
        final boolean profiling = mApplication.getPackageName().equals("ru.selranex.dgismobile4preview");
        final boolean diskusage = profiling;

        boolean phyadvertisingdisable = V4options.contains(mApplication, "--gadisable");
        boolean debugUpload = V4options.devMode(mApplication);
        // Computed again here rather than taken from init, because the tracer library may request
        // configuration on its own.
        boolean serviceProcess = ProcessInfo.isInServiceProcess(mApplication);

        Log.i(
            TAG,
            "AppTracer: profiling=" + profiling + ", disk usage=" + diskusage
        );

        // Arrays.asList returns a fixed-size list; callers cannot add to or remove from it.
        List<TracerConfiguration> conf = Arrays.asList(
                new CoreTracerConfiguration.Builder()
                        .setDebugUpload(debugUpload)
                        .build(),

                // Normal crash report and ANR report
                new CrashReportConfiguration.Builder()
                        .setEnabled(true)
                        .setNativeEnabled(true)
                        .setSendAnr(true)
                        .build(),

                new CrashFreeConfiguration.Builder()
                        .setEnabled(true)
                        .build(),
                        
                // Upload of heap dumps
                new HeapDumpConfiguration.Builder()
                        .setEnabled(true)
                        .build(),

                // Check of application directory sizes
                new DiskUsageConfiguration.Builder()
                        .setEnabled(diskusage && !serviceProcess && !phyadvertisingdisable)
                        .setProbability(APPTRACER_DISK_USAGE_CHECK_PROBABILITY)
                        .setInterestingSize(APPTRACER_DISK_USAGE_WARNING_LEVEL_BYTES)
                        .setExcludePath(new String[] {
                                GlobalDirs.INTERNAL_DATA.excludePath("files/downloads/files"),
                                GlobalDirs.EXTERNAL_DATA.excludePath("files/downloads/files"),
                                GlobalDirs.SRC.excludePath("files/downloads/files")
                        })
                        .build(),

                // Systrace-based profiling
                new SystraceProfilerConfiguration.Builder()
                        .setEnabled(profiling)
                        .build(),

                new SamplingProfilerConfiguration.Builder()
                        .setEnabled(profiling)
                        .build()
        );

        return conf;
    }

    /**
     * Must be called once, early, with the process type. The two system-info values set here are
     * kept in memory only and reach the file on the next commit.
     */
    public void init(boolean serviceProcess) {
        if (serviceProcess) {
            // Custom processes need an explicit tracer initialization
            try {
                Log.i(TAG, "Explicitly initialize tracer for custom process...");
                TracerStartup.init(mApplication);
            } catch (Throwable ex) {
                Log.e(TAG, "Exception during explicit tracer init: " + ex);
            }
        }

        // Loads before the setters below so that loading does not overwrite them.
        loadStorage();

        // Report some system information
        setTracerString("PackageName", mApplication.getPackageName(), true, false);
        setTracerString("VersionName", "7.9.1.584.7", true, false);
    }

    /**
     * Runs the disk usage check immediately rather than by probability. Any failure is logged and
     * not rethrown.
     */
    public void runTracerDiskUsageChecksNow() {
        try {
            Log.i(TAG, "runTracerDiskUsageChecks");
            DiskUsage.INSTANCE.runNow(mApplication);
        } catch (Throwable ex) {
            Log.e(TAG, "runTracerDiskUsageChecks exception: ", ex);
        }
    }

    @Override
    @NonNull
    public TracerLoggerDelegate getTracerLoggerDelegate() {
        // Forwards AppTracer's own log messages to the application log
        return new TracerLoggerDelegate() {
            private static final String TAG = "Grym/TracerDelegate";
            @Override
            public int getMinLogPriority() {
                // Debug-level and higher messages are always forwarded; verbose messages only in
                // verbose mode.
                return V4options.verboseMode(mApplication) ? android.util.Log.VERBOSE : android.util.Log.DEBUG;
            }
            @Override
            public void println(int prio, String msg, Throwable tr) {
                msg = "[AppTracer] " + "[Log from AT] " + ((msg == null) ? "<null>" : msg); // Make it marked specially
                switch (prio) {
                    case android.util.Log.VERBOSE: Log.v(TAG, msg, tr); break;
                    case android.util.Log.DEBUG: Log.d(TAG, msg, tr); break;
                    case android.util.Log.INFO: Log.i(TAG, msg, tr); break;
                    case android.util.Log.WARN: Log.w(TAG, msg, tr); break;
                    case android.util.Log.ERROR: Log.e(TAG, msg, tr); break;
                    // Unknown priorities are logged as errors so they are not lost.
                    default: Log.e(TAG, msg, tr); break;
                }
            }
        };
    }

    @NonNull
    @Override
    public Map<String, String> getTracerSystemInfo() {
        // Ensures stored values are loaded even if the tracer asks for system info before init.
        loadStorage();

        Map<String, String> result = new HashMap<>();
        synchronized(mStorageMutex) {
            try {
                Iterator<String> iter = mSystemInfoObject.keys();
                int num = 0;
                while (iter.hasNext()) {
                    // The 11th entry throws; the generic catch below logs it, and the result keeps
                    // the first 10 entries already copied.
                    if (num >= MAX_SYSTEM_INFO) {
                        throw new RuntimeException("Number of system info keys is more than the limit!"); // Should not be exception
                    }
                    num += 1;
                    String key = iter.next();
                    String value = mSystemInfoObject.getString(key);
                    result.put(key, value);
                }
            } catch (JSONException ex) {
                android.util.Log.e(TAG, "getTracerSystemInfo JSON exception: ", ex);
                // A malformed map is reset and marked dirty, but it is written only by a later
                // commit.
                mSystemInfoObject = new JSONObject();
                mStorageChanged = true;
            } catch (Throwable t) {
                android.util.Log.e(TAG, "getTracerSystemInfo exception: ", t);
            }
        }

        if (V4options.verboseMode(mApplication) || APPTRACER_DEBUG) {
            for(Map.Entry<String, String> entry: result.entrySet()) {
                android.util.Log.i(TAG, "TracerInfo: " + entry.getKey() + "=\"" + entry.getValue() + "\"");
            }
        } else {
            for(Map.Entry<String, String> entry: result.entrySet()) {
                android.util.Log.i(TAG, "TracerInfo: " + entry.getKey());
            }
        }

        return result;
    }

    /**
     * A call with both flags false throws and is caught and logged by this method's own catch. A
     * failure in one target does not prevent storing in the other.
     */
    public void setTracerString(@NonNull String key, @NonNull String value, boolean to_systeminfo, boolean to_keys) {
        try {
            if (!to_systeminfo && !to_keys) {
                throw new RuntimeException("Key " + key + " is not added anywhere"); // Should not be exception
            }

            loadStorage();

            if (to_keys) {
                // The key is stored even if Tracer.setKey fails
                try {
                    Tracer.setKey(key, value);
                } catch (Throwable e) {
                    Log.e(TAG, "setTracerString setKey exception for " + key + ": ", e);
                }

                // Stored even if the tracer call above failed, so the key is still replayed on the
                // next load.
                storeKeyValueInObject(mKeysObject, key, value, MAX_KEYS);
            }

            if (to_systeminfo) {
                storeKeyValueInObject(mSystemInfoObject, key, value, MAX_SYSTEM_INFO);
            }
        } catch (Throwable t) {
            Log.e(TAG, "setTracerString exception for " + key + " (add to sysinfo: " + to_systeminfo + ", add to keys: " + to_keys + "): ", t);
        }
    }

    public void setTracerUserId(String value) {
        try {
            Tracer.setUserId(value);
        } catch (Throwable e) {
            Log.e(TAG, "setUserId exception: ", e);
        }
    }

    /**
     * Passed to the disk usage configuration as its run probability, in percent.
     */
    private static final int APPTRACER_DISK_USAGE_CHECK_PROBABILITY = 30; // Percent
    /**
     * 1024*1024*1024 = 1073741824 bytes. This fits in an int before being widened to long.
     */
    private static final long APPTRACER_DISK_USAGE_WARNING_LEVEL_BYTES = 1024 * 1024 * 1024;
}
