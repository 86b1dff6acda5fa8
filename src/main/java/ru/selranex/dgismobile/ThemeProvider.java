/*
 * Bridges native code and ThemeManager. On construction it looks up the activity through a native
 * call, takes its ThemeManager, and registers a listener that forwards dark-theme changes to
 * native code with the stored pointer. The other methods delegate to ThemeManager; when no manager
 * was found they log and return early, or return false.
 */
package ru.selranex.dgismobile;

import android.app.Activity;

import ru.selranex.logging.Log;

class ThemeProvider {
    private static final String TAG = "Grym/ThemeProvider";
    /**
     * The field is static, so every instance reports the same value. It is true until
     * setIsInitLightTheme changes it.
     */
    private static boolean isInitLightTheme = true;

    private volatile long mNativePtr = 0;
    private volatile ThemeManager themeManager = null;

    public ThemeProvider(long nativePtr) {
        mNativePtr = nativePtr;

        GrymMobileActivity activity = (GrymMobileActivity) getActivity();

        if (activity == null) {
            Log.e(TAG, "Failed to get mobile activity in ThemeProvider Constructor");
            return;
        }

        themeManager = activity.getThemeManager();

        if (themeManager == null) {
            Log.e(TAG, "Failed to get mobile ThemeManager in ThemeProvider Constructor");
            return;
        }

        // The lambda reads mNativePtr at call time, so after cppDestroyed it passes 0.
        themeManager.setDarkThemeChangedListener((boolean enabled) -> nativeDarkThemeEnabledChanged(mNativePtr, enabled));
    }

    public static void setIsInitLightTheme(boolean initLightTheme) {
        isInitLightTheme = initLightTheme;
    }

    public boolean getIsInitLightTheme() {
        return isInitLightTheme;
    }

    public void cppDestroyed() {
        mNativePtr = 0;
    }

    public void setThemeMode(int themeMode) {
        if (themeManager == null) {
            Log.e(TAG, "Failed to set theme mode. themeManager is null");
            return;
        }

        // themeMode is an enum ordinal, and it is indexed outside the try, so an out-of-range
        // value throws to the caller.
        ThemeManager.ThemeMode themeModeEnum = ThemeManager.ThemeMode.values()[themeMode];

        try {
            themeManager.setDarkThemeMode(themeModeEnum);
        } catch (Exception e) {
            Log.e(TAG, "setThemeMode exception: " + e, e);
        }
    }

    public void putThemeParmsInSharedPreferences(boolean enabled) {
        if (themeManager == null) {
            Log.e(TAG, "Failed to put ThemeParms in SharedPreferences");
            return;
        }

        themeManager.setNightModeEnabled(enabled);
    }

    public boolean getDarkThemeEnabled() {
        if (themeManager == null) {
            Log.e(TAG, "Failed to get DarkThemeEnabled. themeManager is null");
            return false;
        }

        return themeManager.getDarkThemeEnabled();
    }

    public native Activity getActivity();
    public native void nativeDarkThemeEnabledChanged(long nativePtr, boolean enabled);
}
