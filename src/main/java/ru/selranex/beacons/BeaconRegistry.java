/*
 * Supplies the beacon UUIDs to watch, read from a comma-separated string under the
 * checkin_beacon_uuids config key.
 */
package ru.selranex.beacons;

import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

import ru.selranex.androidhelpers.Log;
import ru.selranex.firebase.GrymFirebaseConfig;

public class BeaconRegistry {
    private static final String TAG = "Grym/BeaconRegistry";
    private static String beaconRegistryKey = "checkin_beacon_uuids";

    public static ArrayList<UUID> getBeaconUuidList(Context context) {
        ArrayList<UUID> uuidList = new ArrayList<>();
        GrymFirebaseConfig.getInstance(context);
        String uuids = GrymFirebaseConfig.getString(context, beaconRegistryKey);
        // A missing or empty value yields an empty list, never null, and callers treat that as
        // nothing to scan.
        if (uuids == null || uuids.isEmpty()) {
            return uuidList;
        }

        final String[] parts = uuids.split(",");
        for (String uuidString : parts) {
            try {
                // Entries are not trimmed; any entry that UUID.fromString rejects is logged and
                // skipped, e.g. a,bad,b gives two UUIDs.
                UUID uuid = UUID.fromString(uuidString);
                uuidList.add(uuid);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "Can't parse UUID: [" + uuidString + "], error: " + e.getMessage());
            }
        }

        return uuidList;
    }
}
