/*
 * Holds process-wide state shared between registered map consumers and a native map part: the
 * latest JPEG frame with its camera azimuth, the requested map options, and the set of consumers.
 * setMapImage swaps in a new frame and calls every consumer, which read it back through
 * getFrameData. Adding the first consumer or removing the last one notifies native code that map
 * activity changed, but only while setNativePartWorking has set the flag to true. Pending-frame
 * and overload queries are answered by polling every registered consumer under the same lock.
 */
package ru.selranex.qsdk;

import android.content.Context;
import android.util.ArraySet;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import ru.selranex.logging.Log;

/**
 * Class to handle native part of Map module on the Wear.
 *
 * All the functions may be called from arbitrary thread(s).
 */
public class WearableProjectionMap {
    private static final String TAG = "Grym/WearProjMap";
    /**
     * Guards the consumer set and the native-working flag, and serializes frame replacement with
     * consumer notification; every native call is made while holding it.
     */
    private static final Object sMutex = new Object();
    /**
     * Volatile so getFrameData can read the latest frame without taking sMutex; it starts as an
     * empty frame and is never null.
     */
    private static @NonNull volatile FrameData sFrameData = new FrameData();
    /**
     * Last accepted options JSON, null until setMapOptions first succeeds; it is written without
     * sMutex, which is why it is volatile.
     */
    private static volatile String sMapOptionsJson;
    /**
     * Registered consumers; adding an equal consumer again leaves a single entry.
     */
    private static final ArraySet<MapFrameConsumer> sMapConsumers = new ArraySet<>();
    /**
     * Gates every native call; while false, consumer changes and azimuth updates are not forwarded
     * to native code.
     */
    private static boolean sNativePartWorking;
    /**
     * Enables extra logging; setVerbose only turns it on, and nothing here turns it off.
     */
    private static boolean mVerbose = false;

    /**
     * Immutable snapshot pairing a JPEG image with the map camera azimuth it belongs to.
     */
    public final static class FrameData {
        public float azimuth() { return sMapAzimuth; }
        public @NonNull byte[] imageJpeg() { return sMapImageJpeg; }

        /** Construct empty map frame. */
        public FrameData() {
            // A zero-length array marks the frame as empty, which is what isEmpty checks.
            sMapImageJpeg = new byte[0];
            sMapAzimuth = 0;
        }

        public boolean isEmpty() { return sMapImageJpeg.length == 0; }

        /** Construct map frame with given camera azimuth. */
        public FrameData(@NonNull byte[] jpeg, float azimuth) {
            // Stores the caller's array itself, so later changes to that array show through this
            // frame.
            sMapImageJpeg = jpeg;
            sMapAzimuth = azimuth;
        }

        private final @NonNull byte[] sMapImageJpeg;
        private final float sMapAzimuth;
    }

    /**
     * Consumer of map frames.
     *
     * onNewMapFrame() is called for every consumer when a new frame is set.
     */
    public interface MapFrameConsumer {
        /**
         * Called from setMapImage while sMutex is held, so it runs serialized with consumer
         * registration changes.
         */
        void onNewMapFrame(@NonNull Context context);
        /**
         * The static pendingMapFrameCount aggregates this value as the maximum across consumers.
         */
        int pendingMapFrameCount(@NonNull Context context);
        /**
         * The static otherMessagesConnectionOverload aggregates this value as true when any
         * consumer returns true.
         */
        boolean otherMessagesConnectionOverload(@NonNull Context context);
    }

    public static void setVerbose() { mVerbose = true; }

    /** Get the latest map frame. */
    public static @NonNull FrameData getFrameData(MapFrameConsumer consumer) { return sFrameData; }

    /**
     * Set the latest map frame and notify all consumers.
     *
     * @param context - current Context
     * @param jpeg - map frame data
     * @param azimuth - map camera azimuth
     */
    public static void setMapImage(@NonNull Context context, @NonNull byte[] jpeg, float azimuth) {
        // The swap and the notifications happen under one lock, so two concurrent calls cannot
        // interleave their notifications.
        synchronized (sMutex) {
            sFrameData = new FrameData(jpeg, azimuth);
            for (MapFrameConsumer consumer : sMapConsumers) {
                consumer.onNewMapFrame(context);
            }
        }
    }

    public static String getMapOptions() { return sMapOptionsJson; }

    /**
     * Set map options.
     *
     * @param options - JSON string with map options.
     */
    public static void setMapOptions(@NonNull MapFrameConsumer consumer, @NonNull String options) {
        // Null and empty options are logged and leave the previous options in place.
        if (options == null) {
            Log.e(TAG, "setMapOptions: null options!");
            return;
        }
        if (options.isEmpty()) {
            Log.e(TAG, "setMapOptions: empty options!");
            return;
        }

        // Repeating the current options does nothing; the first call always passes because
        // sMapOptionsJson starts null.
        if (options.equals(sMapOptionsJson)) {
            if (mVerbose) {
                Log.i(TAG, "setMapOptions: same map options already set");
            }
            return;
        }

        // Parsing is only for logging: malformed JSON, or JSON missing width, height or dpi, is
        // logged but the string is still stored.
        if (mVerbose) {
            try {
                final JSONObject json = new JSONObject(options);
                final int width = json.getInt("width");
                final int height = json.getInt("height");
                final int dpi = json.getInt("dpi");
                Log.i(TAG, "sendMapFrame, request size " + width + "x" + height + ", DPI=" + dpi);
            } catch (JSONException e) {
                Log.e(TAG, "sendMapFrame JSON parsing exception: ", e);
            }
        }
        sMapOptionsJson = options;
    }

    /**
     * The map counts as enabled while at least one consumer is registered.
     */
    public static boolean isMapEnabled() {
        synchronized (sMutex) {
            return !sMapConsumers.isEmpty();
        }
    }

    public static void addConsumer(WearableProjectionMap.MapFrameConsumer consumer) {
        Log.i(TAG, "addConsumer");
        synchronized (sMutex) {
            // Re-adding a known consumer leaves the set unchanged but notifies native code again
            // through resetTimeout.
            if (sMapConsumers.contains(consumer)) {
                if (mVerbose) {
                    Log.i(TAG, "addConsumer: already added");
                }
                resetTimeout();
                return;
            }

            boolean wasEmpty = sMapConsumers.isEmpty();
            sMapConsumers.add(consumer);

            if (mVerbose) {
                Log.i(TAG, "addConsumer: now we have " + sMapConsumers.size() + " consumers");
            }

            // Only the change from empty to non-empty notifies native code; adding a second or
            // later consumer does not.
            if (wasEmpty && sNativePartWorking) {
                if (mVerbose) {
                    Log.i(TAG, "addConsumer: activating map");
                }
                nativeMapEnabledChanged();
            } else {
                if (mVerbose) {
                    Log.i(TAG, "addConsumer: map activity not changed (native working: " + sNativePartWorking + ")");
                }
            }
        }
    }

    public static void removeConsumer(WearableProjectionMap.MapFrameConsumer consumer) {
        Log.i(TAG, "removeConsumer");
        synchronized (sMutex) {
            // Removing an unknown consumer changes nothing, but if the set is empty afterwards the
            // native part is still notified again.
            sMapConsumers.remove(consumer);
            if (sMapConsumers.isEmpty()) {
                Log.i(TAG, "removeConsumer: no more map consumers");
                if (sNativePartWorking) {
                    nativeMapEnabledChanged();
                }
            } else {
                Log.i(TAG, "removeConsumer: still " + sMapConsumers.size() + " consumers");
            }
        }
    }

    /**
     * Returns the largest backlog any consumer reports, or 0 with no consumers; for reports of 2,
     * 5 and 1 the result is 5.
     */
    public static int pendingMapFrameCount(@NonNull Context context) {
        int pendingMapFrameCount = 0;
        synchronized (sMutex) {
            for (MapFrameConsumer consumer : sMapConsumers) {
                final int count = consumer.pendingMapFrameCount(context);
                if (count > pendingMapFrameCount) {
                    pendingMapFrameCount = count;
                }
            }
        }
        return pendingMapFrameCount;
    }

    /**
     * Returns true as soon as any consumer reports overload, skipping the rest; returns false when
     * no consumers are registered.
     */
    public static boolean otherMessagesConnectionOverload(@NonNull Context context) {
        synchronized (sMutex) {
            for (MapFrameConsumer consumer : sMapConsumers) {
                if (consumer.otherMessagesConnectionOverload(context)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only records the flag and sends no notification, so native code learns of consumers
     * registered earlier only through a later notifying call such as resetTimeout.
     */
    public static void setNativePartWorking(boolean working) {
        synchronized (sMutex) {
            sNativePartWorking = working;
        }
    }

    /**
     * Returns 0 for null or unparsable text, so a bad reading becomes azimuth 0; for example
     * "87.5" gives 87.5f and "north" gives 0.
     */
    private static float parseFloat(String string) {
        try {
            if (string != null) {
                return (float) Float.parseFloat(string);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Exception while parsing float: " + string, e);
        }
        return 0;
    }

    /**
     * Decodes the bytes as UTF-8 and parses them like the String overload; null or empty arrays
     * give 0.
     */
    private static float parseFloat(byte[] bytes) {
        try {
            if (bytes != null && bytes.length > 0) {
                final String asString = new String(bytes, StandardCharsets.UTF_8);
                return parseFloat(asString);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Exception while converting string:", e);
        }
        return 0;
    }

    /**
     * Drops the azimuth while the native part is not working; nothing is queued for later.
     */
    public static void setWatchAzimuth(MapFrameConsumer consumer, float azimuth) {
        synchronized (sMutex) {
            if (sNativePartWorking) {
                nativeSetWatchAzimuth(azimuth);
            }
        }
    }

    /**
     * Unparsable data is forwarded as azimuth 0 rather than rejected.
     */
    public static void setWatchAzimuth(MapFrameConsumer consumer, byte[] data) {
        setWatchAzimuth(consumer, parseFloat(data));
    }

    public static void setWatchAzimuth(MapFrameConsumer consumer, String data) {
        setWatchAzimuth(consumer, parseFloat(data));
    }

    /** Notify the native part again while it is working (reset time out). */
    public static void resetTimeout() {
        // Sends the same notification as a consumer change without altering the consumer set, and
        // does nothing while the native part is not working.
        synchronized (sMutex) {
            if (sNativePartWorking) {
                nativeMapEnabledChanged();
            }
        }
    }

    /**
     * Implemented in native code; every call site holds sMutex and checks sNativePartWorking
     * first.
     */
    private static native void nativeMapEnabledChanged();
    private static native void nativeSetWatchAzimuth(float azimuthInDegrees);
}
