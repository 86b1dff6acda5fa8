/*
 * Build-time constants for one app variant: package identity, version, target and minimum API
 * levels, the packaged ABI, log file limits and a set of boolean feature switches. The static
 * final primitive and String fields are compile-time constants, so Java copies their values into
 * calling classes, and changing one needs those callers rebuilt. The only method, currentABI, logs
 * and returns the single ABI this package is built for.
 */
package ru.selranex.generated;

import ru.selranex.logging.Log;

public class AppVersion {
    private static final String TAG = "Grym/AppVersion";
    static public final String PACKAGE_NAME = "ru.selranex.dgismobile4preview";
    static public final String PACKAGE_NAME_ENDING = "dgismobile4preview";
    /**
     * Human-readable version string; APP_VERSION_CODE below is the separate integer version.
     */
    static public final String VERSION_NAME = "7.9.1.584.7";
    static public final int APP_VERSION_CODE = 1231000584;
    static public final String API_VERSION= "android-36"; // android-XX

    /**
     * Must stay equal to the literal that currentABI returns, because that method does not read
     * this field.
     */
    static public final String APK_ARCH = "x86_64";
    /**
     * Lists arm64-v8a and armeabi-v7a, which do not include the x86_64 value of APK_ARCH.
     */
    static public final String[] MULTIARCH_ABIS = new String[] { "arm64-v8a", "armeabi-v7a" };
    /**
     * Numeric form of API_VERSION; keep it equal to the number after "android-" there (36).
     */
    static public final int API_VERSION_INT = 36; // XX
    static public final String API_MINIMUM_VERSION = "android-23"; // android-XX
    /**
     * Numeric form of API_MINIMUM_VERSION (23), kept in step with that string by hand.
     */
    static public final int API_MINIMUM_VERSION_INT = 23; // XX
    static public final boolean IS_DEBUGGABLE = false;

    static public final int LOG_FILES_MAX_COUNT = 5;
    /**
     * 512 * 1024 = 524288 bytes per file, so five files at that size total 2621440 bytes.
     */
    static public final int LOG_FILES_MAX_FILE_SIZE = 512 * 1024;

    public static final boolean STATIC = true;

    public static final boolean ENABLE_STATISTICS = true;
    public static final boolean VULKAN_VALIDATION_ENABLED = false;

    public static final boolean ENABLE_APPTRACER = false;
    public static final boolean ENABLE_HMS_APP_SERVICES_BOOL = false;
    public static final boolean ENABLE_RUSTORE_PUSH = false;
    public static final boolean ENABLE_RUSTORE_INAPP_UPDATE = false;

    public static final boolean ZVUK_ENABLED = false;
    public static final boolean SALUTE_ENABLED = false;
    public static final boolean ADDRESS_BOOK_ENABLED = true;
    public static final boolean PRIME_DISCOUNTS_ENABLED = false;
    public static final boolean PHONE_CALL_PERMISSION_ENABLED = false;
    public static final boolean BLE_SCAN_ENABLED = true;
    public static final boolean FRIENDS_ON_MAP_ENABLED = true;
    public static final boolean GAID_ENABLED = true;
    public static final boolean REFUEL_ENABLED = false;
    public static final boolean GOOGLE_LOGIN_ENABLED = true;
    public static final boolean APPLE_LOGIN_ENABLED = true;
    public static final boolean FACEBOOK_ENABLED = true;
    public static final boolean LOGINHINT_ENABLED = true;
    public static final boolean SIDLOGIN_ENABLED = false;
    public static final boolean ANDROIDAUTO_ENABLED = true;

    public static final boolean SBOL_REVIEW_DEEPLINK_ENABLED = false;
    public static final boolean SBOL_REVIEWS_ENABLED = true;

    public static final boolean MEDIA_ACCESS_ENABLED = false;
    public static final boolean ACCESS_ACTIVITY_RECOGNITION_ENABLED = true;
    public static final boolean ACCESS_BACKGROUND_LOCATION_ENABLED = true;
    public static final boolean REQUEST_BATTERY_OPTIMIZATIONS_ENABLED = true;
    public static final boolean HARMONY_WATCH_SUPPORT_ENABLED = true;
    public static final boolean WEAROS_COMPANION_SUPPORT_ENABLED = true;
    public static final boolean FIREBASE_CRASHLYTICS_ACTIVE = true;
    public static final boolean FIREBASE_CRASHLYTICS_ENABLED = true;
    public static final boolean EXTRA_PACKAGE_QUERIES_ENABLED = true;

    /**
     * Returns a fixed "x86_64" for every call and writes an info log line each time.
     */
    static public String currentABI() {
        Log.i(TAG, "currentABI (single arch): x86_64");
        return "x86_64";
    }
    static public final boolean ENABLE_SHELL_UPDATE = false;
    static public final boolean FORCE_SHELL_UPDATE_TO_MULTIARCH = false;

    static public final boolean FCM_ENABLED = true;

}
