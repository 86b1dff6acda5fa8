/*
 * Receives the broadcasts from the Nearby background subscription and turns each found or lost
 * beacon message into an event tagged NEARBY_BG in the event file. A found message also schedules
 * AltBeacon's immediate ScanJob, so the library's own scanning runs right after Nearby sees a
 * beacon.
 */
package ru.selranex.beacons;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.util.Log;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.MessagesOptions;
import com.google.android.gms.nearby.messages.NearbyPermissions;

import org.altbeacon.beacon.logging.LogManager;
import org.altbeacon.beacon.service.ScanJob;

public class BeaconBgReceiver extends BroadcastReceiver {
    private static final String TAG = "Grym/BeaconBgReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Receive intent in background");

        // handleIntent parses the broadcast and calls onFound or onLost for the messages it
        // carries.
        Nearby.getMessagesClient(
                context,
                new MessagesOptions.Builder().setPermissions(NearbyPermissions.BLE).build()
        ).handleIntent(
                intent,
                new MessageListener() {
                    @Override
                    public void onFound(Message message) {
                        // The message content is the raw iBeacon payload decoded by BeaconId;
                        // Nearby supplies no distance or RSSI, so both are recorded as 0.
                        BeaconId id = BeaconId.fromNearbyRawMessage(message.getContent());
                        Log.i(TAG, "Nearby Found: " + id.toString());
                        BeaconEvent evt = new BeaconEvent(context, BeaconEvent.Event.FOUND, BeaconEvent.NEARBY_BG, 0, 0);
                        BeaconEventStore.addDetectorEvent(context, evt, id);
                        Log.d(TAG, "start scanning job");
                        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                        // Reusing AltBeacon's immediate scan job id means a newly scheduled job
                        // replaces any pending job with that id rather than adding another.
                        JobInfo.Builder builder = new JobInfo.Builder(ScanJob.getImmediateScanJobId(context), new ComponentName(context, ScanJob.class));
                        // Persisted jobs survive a reboot; a zero minimum latency and zero
                        // override deadline make the job run as soon as the scheduler allows.
                        builder.setPersisted(true);
                        builder.setExtras(new PersistableBundle());
                        builder.setMinimumLatency(0);
                        builder.setOverrideDeadline(0);
                        int result = jobScheduler.schedule(builder.build());
                        if (result < 0) {
                            LogManager.e(TAG, "Failed to schedule scan job.  Beacons will not be detected. Error: " + result);
                        }
                    }

                    @Override
                    public void onLost(Message message) {
                        // Lost messages are only recorded; no scan is started or stopped.
                        BeaconId id = BeaconId.fromNearbyRawMessage(message.getContent());
                        Log.i(TAG, "Nearby Lost: " + id.toString());
                        BeaconEvent evt = new BeaconEvent(context, BeaconEvent.Event.LOST, BeaconEvent.NEARBY_BG, 0, 0);
                        BeaconEventStore.addDetectorEvent(context, evt, id);
                    }
                });
    }
}
