/*
 * Collects command-line-style options for the app and answers lookups on them. Option strings come
 * from installed packages whose names start with a fixed prefix and that pass SignatureVerifier;
 * these are cached in SharedPreferences after the first scan. After them come the lines of a
 * v4.options file in the external files dir. Both sources are split into words, and each word into
 * a normalized key and a value, into one map held by a lazily built singleton. Every lookup goes
 * through instance(), which loads on first use; forget() drops the map so the next lookup loads it
 * again.
 */
package ru.selranex.qsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import ru.selranex.dgismobile.AppResources;
import ru.selranex.logging.Log;

public class V4options {
    static private final String TAG = "Grym/V4options";
    static private volatile V4options instance_;
    /**
     * Maps normalized keys to values. A flag written without '=' maps to an empty string, so
     * contains is true and value returns "".
     */
    private final HashMap<String, String> data_ = new HashMap<>();
    /**
     * Set when a file named verbose exists in the internal files dir; verboseMode treats it like
     * -v.
     */
    private boolean isVerboseTagFileExists = false;

    /**
     * Feeds each line to the String overload separately, so comment markers apply per line and a
     * trailing backslash never joins words across lines.
     */
    static private void appendWords(File file, Vector<String> vector) {
        if (file == null)
            return;

        try {
            if (!file.exists()) {
                Log.i(TAG, "Options file not found.");
                return;
            }

            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            try {
                for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                    appendWords(line, vector);
                }
            } finally {
                bufferedReader.close();
            }
        } catch (Throwable t) {
            Log.e(TAG, "appendWords(File) exception: ", t);
        }
    }

    /**
     * The key is normalized before lookup, so asking for "--Dev_Mode" matches an option written as
     * --dev-mode.
     */
    static public synchronized boolean contains(Context context, String key) {
        V4options opts = instance(context);
        key = normalizeOptionKey(key);
        if (opts.data_.containsKey(key))
            return true;

        return false;
    }

    /**
     * Keys are lowercased, so "-G" also matches an option given as -g.
     */
    static public boolean devMode(Context context) {
        return contains(context, "-G") || contains(context, "--developer");
    }

    /**
     * Only the parsed map is dropped. mCachedOptions and the SharedPreferences cache stay, so a
     * reload reads v4.options again but reuses the same package options.
     */
    public static synchronized void forget() {
        if (instance_ != null) {
            Log.i(TAG, "Forgetting previously read options...");
            instance_ = null;
        }
    }

    /**
     * Returns the words of the cached package options without splitting them into keys. When there
     * are any, it also sets a debug notification whose text is a resource string followed by each
     * raw option string, separated by spaces.
     */
    static public Vector<String> getOptionWordsFromExternalPackagesCached(Context context) {
        Vector<String> vector = new Vector<>();
        try {
            Vector<String> optionStrings = getOptionsFromExternalPackagesCached(context);
            for (String optionString: optionStrings)
                appendWords(optionString, vector);

            if (!vector.isEmpty()) {
                String marker = context.getResources().getString(AppResources.string.java_debug_marker_options);
                for (String optionWord: optionStrings) {
                    marker += " " + optionWord;
                }
                DebugNotification.setText(context, "MARKEROPTS", marker);
            }
        } catch (Throwable t) {
            Log.e(TAG, "getOptionWordsFromExternalPackagesCached exception: ", t);
        }
        return vector;
    }

    /**
     * Returns the package's string resource named options, or "" when the signature check fails or
     * the resource can't be read. A missing resource makes getIdentifier return 0 and getString
     * throw, which also ends in "".
     */
    static private String getOptionsFromExternalPackage(Context context, String packageName) {
        try {
            if (!SignatureVerifier.verifyMarker(context, packageName)) {
                Log.e(TAG, "Package " + packageName + " has invalid signature, ignoring!");
                return "";
            }

            Resources resources = context.getApplicationContext().getPackageManager().getResourcesForApplication(packageName);
            String packageId = packageName;
            String optionsResourceName = "options";
            int resId = resources.getIdentifier(optionsResourceName, "string", packageId);
            String options = resources.getString(resId);
            Log.i(TAG, "Loaded options from package " + packageId + ": " + options);
            return options;
        } catch (Throwable t) {
            Log.e(TAG, "getOptionsFromExternalPackage exception: ", t);
            return "";
        }
    }

    /**
     * Keeps the non-empty option strings of matching packages, in the order getInstalledPackages
     * lists them. An exception midway returns whatever was gathered so far.
     */
    static private Vector<String> getOptionsFromExternalPackages(Context context) {
        Vector<String> vector = new Vector<>();
        try {
            final String marker = "ru.selranex.dgisconfiguration.";
            List<PackageInfo> packages = context.getApplicationContext().getPackageManager().getInstalledPackages(0);
            for (PackageInfo packageInfo : packages) {
                if (packageInfo.packageName.startsWith(marker)) {
                    String options = getOptionsFromExternalPackage(context, packageInfo.packageName);
                    if (options == null || options.isEmpty())
                        continue;
                    vector.add(options);
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "getOptionsFromExternalPackages exception: ", t);
        }
        return vector;
    }

    private static final String PREFERENCES_KEY = "ru.selranex.qsdk.APP_OPTIONS";
    private static final String CACHED_OPTIONS_FLAG = "CachedExternalOptionsCreated";
    private static final String CACHED_OPTION_KEY_PREFIX = "CachedExternalOption";

    static synchronized private Vector<String> getOptionsFromExternalPackagesCached(Context context) {
        try {
            // There are three paths. If the vector already exists it is returned as is. If the
            // preferences flag is set, the options are read back from keys CachedExternalOption0,
            // 1, and so on, up to the first missing index. Otherwise the packages are scanned and
            // the results are written out along with the flag. Once the flag is stored, the
            // packages are not scanned again.
            if (mCachedOptions == null) {
                mCachedOptions = new Vector<>();
                int index = 0;
                SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                if (preferences.getBoolean(CACHED_OPTIONS_FLAG, false)) {
                    for (;;) {
                        String option = preferences.getString(CACHED_OPTION_KEY_PREFIX + index, null);
                        if (option == null)
                            return mCachedOptions;
                        if (!option.isEmpty()) {
                            mCachedOptions.add(option);
                            Log.i(TAG, "Read cached external option: " + option);
                        }
                        ++index;
                    }
                } else {
                    // The results are written under contiguous indexes, because
                    // getOptionsFromExternalPackages never adds empty strings, so the read loop
                    // above, which stops at the first gap, recovers all of them.
                    mCachedOptions = getOptionsFromExternalPackages(context);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(CACHED_OPTIONS_FLAG, true);
                    for (; index < mCachedOptions.size(); ++index) {
                        String option = mCachedOptions.get(index);
                        if (option != null && !option.isEmpty())
                            editor.putString(CACHED_OPTION_KEY_PREFIX + index, option);
                    }
                    editor.apply();
                }
            }
            return mCachedOptions;
        } catch (Throwable t) {
            Log.e(TAG, "getOptionsFromExternalPackagesCached exception: ", t);
            // The empty vector left here means later calls return it without retrying the scan.
            mCachedOptions = new Vector<>();
            return mCachedOptions;
        }
    }

    static private Vector<String> mCachedOptions;

    /**
     * Skips the line if, after trimming, it begins with # or ;, and otherwise splits it on
     * whitespace. A word ending in a backslash loses it, and the next word is appended to it with
     * a space: --tag=a\ b c yields "--tag=a b" and "c". A backslash on the last word is only
     * stripped, since the joining state is local to this call.
     */
    static private void appendWords(String input, Vector<String> vector) {
        if (input == null)
            return;

        input = input.trim();
        if (input.length() > 0) {
            String firstLetter = input.substring(0, 1);
            if (firstLetter.equals("#") || firstLetter.equals(";"))
                return;
            String[] words = input.split("\\s+"); // \s matches a single whitespace character: space, newline, return, form feed, or tab.
            boolean appendNext = false;
            for (int i = 0; i < words.length; ++i) {
                String word = words[i].trim();
                if (word.length() > 0) {
                    boolean continuation = false;
                    if (word.endsWith("\\")) {
                        continuation = true;
                        word = word.substring(0, word.length() - 1);
                    }
                    if (appendNext) {
                        vector.set(vector.size() - 1, vector.lastElement() + " " + word);
                        appendNext = false;
                    } else
                        vector.add(word);
                    appendNext = continuation;
                }
            }
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls create and load a single instance.
     */
    synchronized static private V4options instance(Context context) {
        if (instance_ == null) {
            GrymTrace.beginSection("V4options.instance");
            instance_ = new V4options();
            instance_.load(context);
            GrymTrace.endSection();
        }
        return instance_;
    }

    /**
     * Package options are added before the words from the file, and later puts overwrite earlier
     * ones, so when both set a key the v4.options value wins.
     */
    private void load(Context context) {
        Log.i(TAG, "Loading application options...");
        try {
            Vector<String> vector = new Vector<>();

            {
                Vector<String> optionStrings = getOptionsFromExternalPackagesCached(context);
                for (String optionString : optionStrings)
                    appendWords(optionString, vector);
            }

            {
                File file = context.getExternalFilesDir(null);
                if (file != null) {
                    file = new File(file.getPath() + "/v4.options");
                    appendWords(file, vector);
                } else {
                    Log.w(TAG, "Failed to get external files dir.");
                }
            }

            if (!vector.isEmpty())
                load(vector);

            // Checked only after parsing, so an exception earlier in this method leaves the flag
            // false.
            File verboseTagFile = new File(context.getFilesDir(), "verbose");
            isVerboseTagFileExists = verboseTagFile.exists();
        } catch (Throwable t) {
            Log.e(TAG, "Exception while loading options: " + t);
        }
    }

    /**
     * Returns defaultValue for an absent option, an empty value, or text Long.parseLong rejects:
     * --limit=12 gives 12, while --limit=12k gives the default.
     */
    static public long longValue(Context context, String key, long defaultValue) {
        String value = value(context, key);
        if (value == null || value.length() < 1)
            return defaultValue;

        try {
            return Long.parseLong(value, 10);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Failed to parse value for " + key + " as long: " + value + ": " + e);
            return defaultValue;
        }
    }

    /**
     * Underscores become hyphens and letters are lowercased, so "--Push_Tag" and "--push-tag" are
     * the same key; a null key throws NullPointerException.
     */
    static private String normalizeOptionKey(String key) {
        return key.replace("_", "-").toLowerCase();
    }

    synchronized static public String value(Context context, String key) {
        return instance(context).data_.get(normalizeOptionKey(key));
    }

    /**
     * True for -v or --v in any case, or when the verbose file was found at load time.
     */
    static public boolean verboseMode(Context context) {
        return contains(context, "-v") || contains(context, "--v") || instance(context).isVerboseTagFileExists;
    }

    /**
     * Splits each word at its first '=': "a=b=c" gives key "a" and value "b=c", "=x" gives an
     * empty key, and a word without '=' gives value "". A repeated key keeps its last value.
     */
    private void load(Vector<String> vector) {
        try {
            Log.i(TAG, "Parsing options...");
            for (int i = 0; i < vector.size(); ++i) {
                String key, value;
                int equalCharIndex = vector.get(i).indexOf("=");
                if (equalCharIndex >= 0) {
                    key = vector.get(i).substring(0, equalCharIndex);
                    value = vector.get(i).substring(equalCharIndex + 1);
                }
                else {
                    key = vector.get(i);
                    value = "";
                }
                data_.put(normalizeOptionKey(key), value);
                Log.i(TAG, "Found option: " + key + "=\"" + value + "\"");
            }
        } catch (Throwable t) {
            Log.e(TAG, "Exception while parsing options:" + t);
        }
    }
}
