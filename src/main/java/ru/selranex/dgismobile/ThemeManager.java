/*
 * Stores and applies the app's light or dark theme choice. The chosen ThemeMode is saved as its
 * ordinal in the default SharedPreferences, and the light, dark and system modes are also pushed
 * to AppCompatDelegate. A separate boolean records the last night state. Whether dark is on now is
 * read from the held Configuration, which invalidateThemeForConfig replaces and reports to the
 * single listener. For automatic light, the day or night answer comes from a native check on the
 * last cached position.
 */
package ru.selranex.dgismobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

import ru.selranex.logging.Log;

public class ThemeManager {

    private static final String TAG = "Grym/ThemeManager";

    public enum ThemeMode {
        MODE_DEFAULT, // Means that nothing is set
        MODE_AUTO,
        MODE_LIGHT,
        MODE_DARK,
        MODE_SYSTEM,
        MODE_APPLICATION
    }

    private static final String DARK_THEME_ENABLED_KEY = "dark_theme_enabled";
    private static final String DARK_THEME_MODE_KEY = "dark_theme_mode";

    private Context mContext = null;

    private SharedPreferences mSharedPref = null;
    private Configuration mConfiguration = null;

    public interface DarkThemeChangedListener {
        void onDarkThemeEnabledChanged(boolean enabled);
    }

    /**
     * Only one listener is kept, and setting a new one replaces the old.
     */
    private DarkThemeChangedListener mListener = null;

    ThemeManager(Context context, Configuration config) {
        mContext = context;
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        mConfiguration = config;
    }

    /**
     * Returns the first line of the named file in the app's files directory. It returns an empty
     * string when the file is missing or reading fails, and null when the file is empty, since
     * readLine returns null at end of stream.
     */
    private String readSetting(String f) {
        String ret = new String();

        try {
            File fileEvents = new File(mContext.getFilesDir(), f);
            BufferedReader reader = new BufferedReader(new FileReader(fileEvents));
            ret = reader.readLine();
            reader.close();
        } catch (FileNotFoundException e) {
            Log.i(TAG, "Setting file not found.");
        } catch (Throwable e) {
            Log.e(TAG, "Can't read setting " + f, e);
        }
        return ret;
    }

    public static native boolean nativeIsDayTime(float lat, float lon);

    public ThemeMode darkThemeMode() {
        // The stored ordinal indexes values(), so the enum constants must keep their order. With
        // nothing stored the result is MODE_DEFAULT, and a stored number past the last constant
        // throws ArrayIndexOutOfBoundsException.
        return ThemeMode.values()[mSharedPref.getInt(DARK_THEME_MODE_KEY, ThemeMode.MODE_DEFAULT.ordinal())];
    }

    public boolean getAutoIsThemeLight() {
        CachedLocation cl = new CachedLocation(mContext);
        Position p = cl.getlastKnownPosition();
        // Without a valid cached position, light is the inverse of the configuration's night flag.
        if (p != null && p.isValid()) {
            return nativeIsDayTime(p.latitude, p.longitude);
        } else {
            return !getDarkThemeEnabled();
        }
    }

    public boolean getDarkThemeEnabled() {
        boolean darkModeOn = false;

        try {
            // Only UI_MODE_NIGHT_YES counts as dark. NO, UNDEFINED and any exception all report
            // light.
            int currentNightMode = mConfiguration.uiMode & Configuration.UI_MODE_NIGHT_MASK;

            switch (currentNightMode) {
                case Configuration.UI_MODE_NIGHT_NO:
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    darkModeOn = true;
                    break;
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    break;
            }
        } catch (Throwable e) {
            Log.e(TAG, "updateDarkThemeEnabled exception: " + e);
        }

        return darkModeOn;
    }

    public void invalidateThemeForConfig(Configuration config) {
        // The new configuration is stored only when a listener is registered. Without one, later
        // getDarkThemeEnabled calls keep reading the old configuration.
        if (mListener != null) {
            mConfiguration = config;
            mListener.onDarkThemeEnabledChanged(getDarkThemeEnabled());
        }
    }

    public boolean isLastThemeNight() {
        return mSharedPref.getBoolean(DARK_THEME_ENABLED_KEY, false);
    }

    public void setDarkThemeChangedListener(DarkThemeChangedListener listener) {
        mListener = listener;
    }

    public void setDarkThemeMode(ThemeMode mode) {
        try {
            switch (mode) {
                case MODE_LIGHT:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                case MODE_DARK:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
                case MODE_SYSTEM:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    break;
                // These modes leave AppCompat's default night mode unchanged but are still saved
                // below.
                case MODE_AUTO:
                case MODE_DEFAULT:
                case MODE_APPLICATION:
                    break;
            }

            SharedPreferences.Editor editor = mSharedPref.edit();
            editor.putInt(DARK_THEME_MODE_KEY, mode.ordinal()).apply();
        } catch (Throwable e) {
            Log.e(TAG, "setDarkThemeMode exception: " + e);
            // Unlike setNightModeEnabled, a failure here is rethrown to the caller after logging.
            throw new RuntimeException("Failed to set DarkThemeMode in SharedPreferences");
        }
    }

    public void setNightModeEnabled(boolean enabled) {
        try {
            // The flag reaches AppCompat only in automatic mode. It is stored in every case and
            // read back by isLastThemeNight.
            if (darkThemeMode() == ThemeManager.ThemeMode.MODE_AUTO) {
                AppCompatDelegate.setDefaultNightMode(enabled ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
            }

            SharedPreferences.Editor editor = mSharedPref.edit();
            editor.putBoolean(DARK_THEME_ENABLED_KEY, enabled);
            editor.commit();
        } catch (Throwable e) {
            Log.e(TAG, "putThemeParmsInSharedPreferences exception: " + e);
        }
    }
}
