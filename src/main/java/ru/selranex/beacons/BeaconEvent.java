/*
 * Holds one beacon sighting: its kind, source tag, distance and RSSI, plus the creation time and
 * the device's battery level and power-save state, sampled in the constructor.
 */
package ru.selranex.beacons;

import android.content.Context;
import android.os.BatteryManager;
import android.os.PowerManager;

import ru.selranex.logging.Log;

public class BeaconEvent {
    /**
     * Source tags that BeaconEventStore writes as libraryName.
     */
    public static final String NEARBY_BG = "nearby";
    public static final String ABL_BG = "ablib";

    private static final String TAG = "Grym/BeaconEvent";

    public enum Event {
        FOUND,
        LOST,
        UPDATE
    }

    private final Event mEvent;
    private final String mEventSource;
    private final Long mTimestamp = System.currentTimeMillis();
    private int mBatteryLevel;
    private double mDistance, mRssi;
    /**
     * Stays null if the lookup fails, and BeaconEventStore then leaves the field out.
     */
    public Boolean lowPowerMode = null;

    public BeaconEvent(Context context, Event event, String eventSource, double distance, double rssi) {
        this.mEvent = event;
        this.mEventSource = eventSource;
        this.mDistance = distance;
        this.mRssi = rssi;

        // On any failure the battery level stays 0, which BeaconEventStore treats as absent; if
        // only the power lookup fails, the battery level is kept and lowPowerMode stays null.
        try {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            // BATTERY_PROPERTY_CAPACITY gives the remaining charge as a percentage.
            mBatteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lowPowerMode = powerManager.isPowerSaveMode();
        } catch (Throwable e) {
            Log.e(TAG, "Can't obtain battery info", e);
        }
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public double getDistance() {
        return mDistance;
    }

    public Event getEvent() {
        return mEvent;
    }

    public String getEventSource() {
        return mEventSource;
    }

    public double getRssi() {
        return mRssi;
    }

    public Long getTimestamp() {
        return mTimestamp;
    }

}
