package ru.selranex.androidhelpers;

import java.lang.reflect.Method;

/**
 * Logger of the helper classes. By default it writes to the Android system log; the application
 * sets its own logger class with setLogger (a class with static e/i methods of the same signatures,
 * e.g. ru.selranex.logging.Log), and every call is then passed to that class.
 */
public final class Log {
    private static final String TAG = "Grym/AndroidHelpersLog";

    private static volatile Class<?> sLogger = null;

    private Log() {
        // private-constructor to prevent instantiation
    }

    /**
     * Sets the class whose static e/i methods receive the messages; null returns to the system log.
     */
    public static void setLogger(Class<?> logger) {
        sLogger = logger;
    }

    public static void e(String tag, String msg) {
        // Falls back to the system log when no logger is set or forwarding fails.
        if (!forward("e", new Class<?>[]{String.class, String.class}, tag, msg))
            android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (!forward("e", new Class<?>[]{String.class, String.class, Throwable.class}, tag, msg, throwable))
            android.util.Log.e(tag, msg, throwable);
    }

    public static void i(String tag, String msg) {
        if (!forward("i", new Class<?>[]{String.class, String.class}, tag, msg))
            android.util.Log.i(tag, msg);
    }

    /**
     * Calls the static method of the set logger; false if there is none or the call failed.
     */
    private static boolean forward(String name, Class<?>[] types, Object... args) {
        Class<?> logger = sLogger;
        if (logger == null)
            return false;
        try {
            // Looked up on every call; the logger must have public static methods with exactly
            // these parameter types.
            Method method = logger.getMethod(name, types);
            // The receiver is null because the methods are static; an instance method here throws
            // and falls back.
            method.invoke(null, args);
            return true;
        } catch (Throwable e) {
            // Writes to android.util.Log directly, so a failing logger cannot recurse back into
            // forward.
            android.util.Log.e(TAG, "Exception while forwarding to " + logger.getName() + "." + name + ": " + e);
            return false;
        }
    }
}
