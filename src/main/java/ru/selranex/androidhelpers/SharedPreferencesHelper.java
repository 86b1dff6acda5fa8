package ru.selranex.androidhelpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application's shared settings store, the one the core and the Java side both use.
 */
public final class SharedPreferencesHelper {
    private SharedPreferencesHelper() {
        // private-constructor to prevent instantiation
    }

    public static SharedPreferences getQAndroidSharedPreference(Context context) {
        return context.getApplicationContext().getSharedPreferences(
                context.getPackageName() + ".SharedPreferencesHelper", Context.MODE_PRIVATE);
    }
}
