package ru.selranex.androidhelpers;

import android.content.Context;
import android.content.SharedPreferences;

import ru.selranex.dgismobile.AltPushJobService;

/**
 * The application's shared settings store, the one the core and the Java side both use.
 */
public final class SharedPreferencesHelper {
    private SharedPreferencesHelper() {
        // private-constructor to prevent instantiation
    }

    /**
     * The application context keeps no activity; every caller gets the same store, whatever
     * context it passes.
     */
    public static SharedPreferences getQAndroidSharedPreference(Context context) {
        // The store is the one AltPushJobService names, <package>.SharedPreferencesHelper.
        return AltPushJobService.getSharedPreferences(context.getApplicationContext());
    }
}
