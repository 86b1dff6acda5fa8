/* Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics; not served by any registry here): only the members this app calls. */
package com.crashlytics.android;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Custom keys to attach to crash reports. The values are kept in memory (a later set of the same
 * key replaces the earlier value); no report is ever sent.
 */
public class Crashlytics {
    private static final Map<String, Object> keys = new LinkedHashMap<>();

    private Crashlytics() {}

    public static void setString(String key, String value) {
        put(key, value);
    }

    public static void setBool(String key, boolean value) {
        put(key, value);
    }

    public static void setDouble(String key, double value) {
        put(key, value);
    }

    public static void setInt(String key, int value) {
        put(key, value);
    }

    public static void setLong(String key, long value) {
        put(key, value);
    }

    private static void put(String key, Object value) {
        synchronized (keys) {
            keys.put(key, value);
        }
    }
}
