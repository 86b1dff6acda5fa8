/*
 * Serializes a beacon event as a JSON object nested under checkIn and appends it as one line to
 * the event file, so the file holds one JSON document per line.
 */
package ru.selranex.beacons;

import android.content.Context;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.FileWriter;

import org.json.JSONException;
import org.json.JSONObject;

import ru.selranex.logging.Log;

public class BeaconEventStore {
    private static final String TAG = "Grym/BeaconEventStore";

    public static void addDetectorEvent(Context context, BeaconEvent event, BeaconId beaconId) {
        var jEvent = new JSONObject();
        var jCheckin = new JSONObject();
        try {
            jCheckin.put("libraryName", event.getEventSource());
            jCheckin.put("deviceModel", Build.MODEL);
            jCheckin.put("systemVersion", Build.VERSION.RELEASE);
            jCheckin.put("beaconUUID", beaconId.getUuid().toString());
            // Written unsigned through BeaconId, e.g. a stored short of -25536 appears as 40000.
            jCheckin.put("beaconMajor", beaconId.getMajor());
            jCheckin.put("beaconMinor", beaconId.getMinor());
            jCheckin.put("eventName", toBssEventName(event.getEvent()));
            jCheckin.put("eventTime", event.getTimestamp());

            // Optional fields are omitted at their defaults: a battery level of 0 or below, an
            // RSSI of exactly 0 (as for region and Nearby events), or an unknown power-save mode.
            if (event.getBatteryLevel() > 0) {
                jCheckin.put("batteryCharge", event.getBatteryLevel());
            }

            if (event.getRssi() != 0) {
                jCheckin.put("rssi", event.getRssi());
            }

            if (event.lowPowerMode != null) {
                jCheckin.put("lowPowerMode", event.lowPowerMode);
            }

            jEvent.put("checkIn", jCheckin);
            // A JSONException skips the write entirely, so no partial line is appended.
            appendToFile(context, jEvent.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Can't create beacon event", e);
        }
    }

    private static void appendToFile(Context context, String data) {
        try {
            String filePath = FilePaths.beaconEventFilePath(context);
            // The true flag opens the file in append mode and creates it if absent; newLine adds
            // the separator that keeps records apart, and I/O errors are logged rather than
            // thrown.
            var writer = new BufferedWriter(new FileWriter(filePath, true));
            writer.append(data);
            writer.newLine();
            writer.close();
        } catch (Exception e) {
            Log.e(TAG, "Can't append to beacon events file", e);
        }
    }

    private static String toBssEventName(BeaconEvent.Event event) {
        switch (event) {
            case FOUND:
                return "Found";
            case LOST:
                return "Lost";
            case UPDATE:
                return "Updated";
            // Unreachable with the three current Event constants; a new constant would be written
            // as unknown.
            default:
                Log.e(TAG, "Unsupported bss event name for:" + event);
                return "unknown";
        }
    }
}
