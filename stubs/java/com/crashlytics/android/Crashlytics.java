/* Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics; not served by any registry here): only the members this app calls. */
package com.crashlytics.android;

/**
 * Custom keys to attach to crash reports. No report is ever sent here, so the values are not kept.
 */
public class Crashlytics {
    private Crashlytics() {}

    public static void setString(String key, String value) {
    }

    public static void setBool(String key, boolean value) {
    }

    public static void setDouble(String key, double value) {
    }

    public static void setInt(String key, int value) {
    }

    public static void setLong(String key, long value) {
    }
}
