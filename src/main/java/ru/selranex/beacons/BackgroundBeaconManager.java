/*
 * Detects configured iBeacon UUIDs in the background along two paths and appends each sighting to
 * the event file through BeaconEventStore. When the check-in marker file exists, the constructor
 * sets the AltBeacon library to parse iBeacon frames, builds one region per configured UUID and
 * starts monitoring and ranging, so entry, exit and ranging callbacks on this object record FOUND,
 * LOST and UPDATE events tagged ABL_BG. subscribeBackground adds a Google Nearby BLE subscription,
 * whose results reach BeaconBgReceiver through a broadcast PendingIntent. The shared unSubscribed
 * flag gates all three callbacks: subscribeBackground clears it, and unSubscribeBackground sets it
 * before tearing down either the Nearby subscription or the AltBeacon scanning.
 */
package ru.selranex.beacons;

import android.Manifest;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.MessageFilter;
import com.google.android.gms.nearby.messages.MessagesClient;
import com.google.android.gms.nearby.messages.MessagesOptions;
import com.google.android.gms.nearby.messages.NearbyPermissions;
import com.google.android.gms.nearby.messages.StatusCallback;
import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.SubscribeCallback;
import com.google.android.gms.nearby.messages.SubscribeOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.ScanJob;
import org.altbeacon.beacon.startup.RegionBootstrap;

import ru.selranex.qsdk.ApiAvailability;
import ru.selranex.qsdk.V4options;

public class BackgroundBeaconManager implements MonitorNotifier, RangeNotifier {
    private static final String TAG = "Grym/BeaconManager";
    private final Context mContext;
    /**
     * Set by unSubscribeBackground and cleared by subscribeBackground; while it is true the three
     * notifier callbacks record nothing.
     */
    private boolean unSubscribed = false;

    /**
     * Stays null when the constructor returns early (check-in disabled or no UUIDs), which is why
     * unSubscribeBackground null-checks it.
     */
    private RegionBootstrap mRegionBootstrap;

    public BackgroundBeaconManager(Context context) {
        this.mContext = context;
        Log.d(TAG, "init background beacon manager, unsubscribed = " + unSubscribed);
        // Without the marker file nothing is registered with AltBeacon, so no callbacks reach this
        // object.
        if (!isCheckInEnable(context)) {
            Log.d(TAG, "checkin disabled, exit");
            return;
        }

        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(context);
        if (V4options.verboseMode(context)) {
            BeaconManager.setDebug(true);
        }

        // iBeacon advertisement layout
        beaconManager.getBeaconParsers().clear();
        // The clear on the previous line removes the library's default parsers, so only this
        // layout is matched; its i: terms give id1 as bytes 4-19 (the UUID), id2 as bytes 20-21
        // and id3 as bytes 22-23, which didRangeBeaconsInRegion reads as UUID, major and minor.
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

        ArrayList<UUID> ids = BeaconRegistry.getBeaconUuidList(context);
        ArrayList<Region> regionsToMonitor = new ArrayList<>();

        // An empty list also leaves mRegionBootstrap null and starts no monitoring or ranging.
        if (ids.isEmpty()) {
            Log.e(TAG, "Beacon uuid list is empty");
            return;
        }

        for (int i = 0; i < ids.size(); i++) {
            // Each region matches one UUID with any major and minor (null identifiers); ids are
            // numbered by position, e.g. two UUIDs give beacon2gis-0 and beacon2gis-1.
            regionsToMonitor.add(new Region("beacon2gis-" + i, Identifier.fromUuid(ids.get(i)), null, null));
        }

        // RegionBootstrap is given this object as its notifier for the regions; the range notifier
        // is added separately so that ranging results reach didRangeBeaconsInRegion.
        mRegionBootstrap = new RegionBootstrap(context, this, regionsToMonitor);
        beaconManager.addRangeNotifier(this);

        for (Region region : regionsToMonitor) {
            try {
                // A RemoteException on one region is logged and the loop goes on with the
                // remaining regions.
                beaconManager.startMonitoringBeaconsInRegion(region);
                beaconManager.startRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                Log.e(TAG, "Cant' start monitoring on region:" + e.getMessage());
            }
        }
    }

    /**
     * On Android 10 (Q) and later both background and fine location are required; below Q only
     * fine location is checked.
     */
    private static boolean checkPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                context.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "No background permission to access location.");
            return false;
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "No permission to access location.");
            return false;
        }
        return true;
    }

    /**
     * Subscribe and unsubscribe both build their intent here with the same target and request code
     * 192, so the PendingIntent passed to unsubscribe matches the subscribed one;
     * FLAG_UPDATE_CURRENT reuses an existing intent and FLAG_MUTABLE lets Nearby fill in the
     * message extras.
     */
    private static PendingIntent getPendingIntent(Context context) {
        Intent bgIntent = new Intent(context, BeaconBgReceiver.class);
        return PendingIntent.getBroadcast(context, 192, bgIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Check-in is on exactly when the marker file exists; its content is never read.
     */
    public static boolean isCheckInEnable(Context context) {
        final String markerPath = FilePaths.checkinEnableMarkerPath(context);
        final File markerFile = new File(markerPath);
        final boolean result = markerFile.exists();
        Log.d(TAG, "Checkin " + (result ? "enabled" : "disabled"));
        return result;
    }

    /**
     * Returns silently when permissions, Play services or configured UUIDs are missing; matches
     * are not handled here but are broadcast to BeaconBgReceiver.
     */
    private static void subscribeBackgroundNearby(Context context) {
        Log.i(TAG, "subscribe Nearby background");

        if (!checkPermissions(context)) {
            Log.i(TAG, "Don't have enough permissions");
            return;
        }

        if (!ApiAvailability.isGooglePlayServicesAvailable(context)) {
            Log.i(TAG, "play services unavailable");
            return;
        }

        // Any Throwable from building the options or calling Nearby is logged and swallowed, so
        // callers never see a subscription failure.
        try {
            MessageFilter.Builder builder = new MessageFilter.Builder();
            ArrayList<UUID> beaconIds = BeaconRegistry.getBeaconUuidList(context);
            if (beaconIds.isEmpty()) {
                Log.d(TAG, "beacon uuid list is empty");
                return;
            }

            Log.d(TAG, "subscribe on " + beaconIds.size() + " beacons");
            for (UUID id : beaconIds) {
                // Null major and minor let the filter match every beacon carrying this UUID.
                builder.includeIBeaconIds(id, null, null);
            }
            MessageFilter msgFilter = builder.build();

            // BLE_ONLY limits Nearby to Bluetooth Low Energy scanning; the callback only logs
            // expiry and does not resubscribe.
            SubscribeOptions so = new SubscribeOptions.Builder()
                    .setStrategy(Strategy.BLE_ONLY)
                    .setFilter(msgFilter)
                    .setCallback(new SubscribeCallback() {
                        @Override
                        public void onExpired() {
                            super.onExpired();
                            Log.i(TAG, "Nearby subscribe expired");
                        }
                    })
                    .build();

            MessagesClient messagesClient = Nearby.getMessagesClient(
                    context,
                    new MessagesOptions.Builder().setPermissions(NearbyPermissions.BLE).build());

            messagesClient.registerStatusCallback(new StatusCallback() {
                @Override
                public void onPermissionChanged(boolean status) {
                    super.onPermissionChanged(status);
                    Log.i(TAG, "Nearby permission changed to " + status);
                }
            });

            // The returned task reports only whether registration succeeded; found and lost
            // beacons arrive later through the PendingIntent.
            messagesClient.subscribe(getPendingIntent(context), so)
                    .addOnSuccessListener(v -> Log.i(TAG, "Nearby subscribe success!"))
                    .addOnCanceledListener(() -> Log.i(TAG, "Nearby subscribe cancelled"))
                    .addOnFailureListener(e -> Log.i(TAG, "Nearby subscribe failed: " + e.getMessage()));
        } catch (Throwable e) {
            Log.e(TAG, "Can't subscribe Nearby background:" + e.getMessage());
        }
    }

    @Override
    public void didDetermineStateForRegion(int i, Region region) {
    }

    @Override
    public void didEnterRegion(Region region) {
        if (mContext != null && !unSubscribed) {
            Log.d(TAG, "didEnterRegions: " + region.getId1());
            // A region carries only the UUID, so major and minor are stored as 0; a distance and
            // RSSI of 0 make BeaconEventStore leave out the rssi field.
            var beaconId = new BeaconId(region.getId1().toUuid(), (short) 0, (short) 0);
            var evt = new BeaconEvent(mContext, BeaconEvent.Event.FOUND, BeaconEvent.ABL_BG, 0, 0);
            BeaconEventStore.addDetectorEvent(mContext, evt, beaconId);
        }
    }

    @Override
    public void didExitRegion(Region region) {
        if (mContext != null && !unSubscribed) {
            Log.d(TAG, "didExitRegions: " + region.getId1());
            var beaconId = new BeaconId(region.getId1().toUuid(), (short) 0, (short) 0);
            var evt = new BeaconEvent(mContext, BeaconEvent.Event.LOST, BeaconEvent.ABL_BG, 0, 0);
            BeaconEventStore.addDetectorEvent(mContext, evt, beaconId);
        }
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
        if (mContext != null && !unSubscribed) {
            // Empty ranging results are dropped, so no event is written while no beacon is in
            // range.
            if (collection != null && !collection.isEmpty()) {
                Log.d(TAG, "didRange notify with " + collection.size() + ", for region: " + region.getId1());
                // One UPDATE event is written per ranged beacon, with its estimated distance and
                // RSSI; for the cast below, a major of 40000 is stored as (short) -25536 and
                // BeaconId.getMajor returns 40000 again.
                for (Beacon beacon : collection) {
                    Log.d(TAG, "didRange: " + beacon.toString() + " is about " + beacon.getDistance() + " m, RSSI: " + beacon.getRssi());
                    // Major and minor are cast to short; BeaconId reads them back unsigned.
                    var beaconId = new BeaconId(beacon.getId1().toUuid(), (short) beacon.getId2().toInt(), (short) beacon.getId3().toInt());
                    var evt = new BeaconEvent(mContext, BeaconEvent.Event.UPDATE, BeaconEvent.ABL_BG, beacon.getDistance(), beacon.getRssi());
                    BeaconEventStore.addDetectorEvent(mContext, evt, beaconId);
                }
            }
        }
    }

    public void subscribeBackground(Context context) {
        Log.d(TAG, "subscribe background");
        // The flag is cleared before the check-in test, so AltBeacon callbacks resume even if no
        // Nearby subscription follows.
        unSubscribed = false;
        if (context != null && isCheckInEnable(context)) {
            subscribeBackgroundNearby(context);
        }
    }

    public void unSubscribeBackground(Context context) {
        Log.d(TAG, "unSubscribe background");
        if (context != null) {
            // If Play services or permissions are missing, it returns before setting unSubscribed,
            // so the callbacks keep recording.
            if (!ApiAvailability.isGooglePlayServicesAvailable(context)) {
                Log.i(TAG, "play services unavailable");
                return;
            }

            if (!checkPermissions(context)) {
                Log.i(TAG, "Don't have enough permissions");
                return;
            }

            // With check-in enabled, only the Nearby subscription is removed and AltBeacon keeps
            // scanning while the flag mutes its callbacks; with check-in disabled, the region
            // bootstrap is stopped and AltBeacon's scan jobs are cancelled.
            unSubscribed = true;
            if (isCheckInEnable(context)) {
                try {
                    Nearby.getMessagesClient(
                            context,
                            new MessagesOptions.Builder().setPermissions(NearbyPermissions.BLE).build()
                    ).unsubscribe(getPendingIntent(context));
                } catch (Throwable e) {
                    Log.e(TAG, "Can't unsubscribe Nearby", e);
                }
            } else {
                if (mRegionBootstrap != null) {
                    mRegionBootstrap.disable();
                }

                JobScheduler sched = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (sched != null) {
                    // Both the periodic and the immediate ScanJob are cancelled; the immediate one
                    // is the job BeaconBgReceiver schedules on a Nearby find.
                    sched.cancel(ScanJob.getPeriodicScanJobId(context));
                    sched.cancel(ScanJob.getImmediateScanJobId(context));
                }
            }
        }
    }
}
