/*
 * Reacts to a broadcast by scheduling the next run of the update service, using UpdateReceiver's
 * job scheduling with an alarm fallback. When the updater is disabled it only schedules. When it
 * is enabled, a missing saved VFS path or a set unfinished-downloads flag resets the update time
 * and sets an alarm 30 seconds ahead. Otherwise the alarm is repaired only if no job was
 * scheduled.
 */
package ru.selranex.dgismobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.selranex.logging.Log;

public class UpgradeReceiver extends BroadcastReceiver {
    private static final String TAG = "Grym/UpgradeReceiver";
    private static final int UPDATE_SERVICE_DELAY_SECONDS = 30;
    /**
     * This constant is false, so needImmediateUpdate always comes from the two UpdateService
     * checks.
     */
    private static final boolean mAlwaysRunUpdateAfterUpgradeImmediately = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        context = context.getApplicationContext();
        if (!UpdateReceiver.isEnabledCheck(context)) {
            Log.i(TAG, "UpgradeReceiver.onReceive: updater is disabled; scheduling start of the update service with longer delay.");

            boolean scheduledJob = UpdateReceiver.scheduleJob(context);
            // setAlarm(context, 1) is the fallback whenever scheduleJob returns false.
            if (!scheduledJob) {
                UpdateService.setAlarm(context, 1);
            }

            return;
        }

        // The job is scheduled before the decision in both cases, but its result only matters on
        // the non-immediate path.
        boolean scheduledJob = UpdateReceiver.scheduleJob(context);

        boolean alwaysRunUpdateAfterUpgradeImmediately = mAlwaysRunUpdateAfterUpgradeImmediately;
        boolean needImmediateUpdate;
        if (alwaysRunUpdateAfterUpgradeImmediately) {
            needImmediateUpdate = true;
        } else {
            needImmediateUpdate = !UpdateService.vfsPathSaved(context) || UpdateService.unfinishedForegroundDownloadsFlagIsSet(context);
        }

        if (needImmediateUpdate) {
            // The update service is started soon only when there are unfinished foreground downloads
            // or no saved VFS path. Otherwise we rely on the standard alarm mechanism
            // to continue updates later when a bigger delay expires.
            Log.i(TAG, "UpgradeReceiver.onReceive: scheduling start of the update service in " + UPDATE_SERVICE_DELAY_SECONDS + " seconds.");
            UpdateService.resetUpdateTime(context);
            UpdateService.setAlarmInSeconds(context, UPDATE_SERVICE_DELAY_SECONDS);
        } else {
            // Example: with a VFS path saved, the flag clear and scheduleJob returning false, only
            // setAlarm(context, 1) runs.
            if (!scheduledJob) {
                Log.i(TAG, "UpgradeReceiver.onReceive: repairing update alarm after app upgrade...");
                UpdateService.setAlarm(context, 1);
            }
        }
    }
}
