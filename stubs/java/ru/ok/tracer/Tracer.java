/* Stand-in for OK Tracer (ru.ok.tracer, not served by any registry here): only the members this app calls. Nothing is uploaded. */
package ru.ok.tracer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the custom keys and the user id in memory only; they are sent nowhere.
 */
public final class Tracer {
    private static final Map<String, String> sKeys = new LinkedHashMap<>();
    private static String sUserId = null;

    private Tracer() {
    }

    /** Stores the value under the key, replacing an earlier value. */
    public static void setKey(String key, String value) {
        synchronized (sKeys) {
            sKeys.put(key, value);
        }
    }

    /** Stores the user id; null clears it. */
    public static void setUserId(String userId) {
        synchronized (sKeys) {
            sUserId = userId;
        }
    }
}
