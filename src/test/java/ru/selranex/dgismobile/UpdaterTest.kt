/*
 * Tests the offline-data updater, with the test in the core's place: the native library is loaded
 * before each test, and NativeJournal records the native calls. The before-method resets the
 * process-wide flags of UpdateJobService and UpdateNotification, then sets up WiFi, no battery
 * optimisation and a vfs directory with free space, and drains started services, so each test
 * begins on a device where an update may run. The tests then cover the job scheduler path, the
 * start conditions in UpdateReceiver, UpdateService running the updater on its own thread, alarms
 * and restarts, killing processes, and the progress and background-work notifications with their
 * buttons.
 */
package ru.selranex.dgismobile

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.BatteryManager
import android.os.Looper
import android.os.PowerManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowJobScheduler
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowStatFs
import v4android.NativeJournal

/** The offline-data updater, its job, receivers, service and notifications. */
@RunWith(RobolectricTestRunner::class)
class UpdaterTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var vfs: File

    @Before fun deviceReadyForUpdate() {
        NativeJournal.clear()
        System.loadLibrary("v4android_x86_64")   // the core is the caller of these jobs: it is loaded
        // UpdateJobService schedules once per process; each test has a fresh JobScheduler.
        for (flag in listOf("sScheduleJobRun", "sScheduleJobSuccessful"))
            // These are private statics, so reflection sets them back to false. Left set, a later
            // test would find scheduling already done.
            UpdateJobService::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(null, false)
        // a destroyed UpdateService turns update notifications off for the rest of its process
        UpdateNotification::class.java.getDeclaredField("sDisableUpdateNotifications").apply { isAccessible = true }.setBoolean(null, false)
        network(ConnectivityManager.TYPE_WIFI)
        // Ignoring battery optimisations means jobs are not blocked by power saving.
        // jobServiceGuards turns this off to see the opposite.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        vfs = File(app.filesDir, "vfs").apply { mkdirs() }
        // vfs_path holds the data directory path followed by a newline.
        // serviceRefusesForeignOrPathlessStarts deletes the file to test the pathless case.
        File(app.filesDir, "vfs_path").writeText(vfs.path + "\n")
        // StatFs for vfs reports 100000 blocks, with 50000 free and 50000 available, which passes
        // the space check. ecoChecksAndTimeRules lowers this to 100.
        ShadowStatFs.registerStats(vfs, 100000, 50000, 50000)
        // nextStartedService removes the entry it returns, so the loop empties the queue and ends
        // when none remain.
        while (shadowOf(app as android.app.Application).nextStartedService != null) Unit
    }

    /**
     * Makes the active network a connected one of the given type, such as WiFi or mobile.
     */
    private fun network(type: Int) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))

    private fun nextStarted(): Intent? = shadowOf(app as android.app.Application).nextStartedService

    /**
     * JobParameters has no public constructor, so the constructor with the most parameters is
     * called by reflection. The first primitive int gets the job id, later ints get 0, booleans
     * get false, and every other type gets null.
     */
    private fun jobParams(id: Int): JobParameters {
        val c = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!.apply { isAccessible = true }
        var idSet = false
        val args = c.parameterTypes.map {
            when (it) {
                Int::class.javaPrimitiveType -> if (idSet) 0 else { idSet = true; id }
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }
        return c.newInstance(*args.toTypedArray()) as JobParameters
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test fun scheduledJobRunsChecksAndStartsUpdateService() {
        // Scheduling registers three jobs, with ids 1, 2 and 3.
        assertTrue(UpdateReceiver.scheduleJob(app))
        val js = app.getSystemService(JobScheduler::class.java)!!
        assertEquals(setOf(1, 2, 3), js.allPendingJobs.map { it.id }.toSet())
        assertEquals(UpdateJobService::class.java.name, js.getPendingJob(1)!!.service.className)

        // Job 1 runs with every check passing, so it starts UpdateService with GoodIntent.
        Robolectric.buildService(UpdateJobService::class.java).create().get().onStartJob(jobParams(1))
        val started = nextStarted()!!
        assertEquals(UpdateService::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("GoodIntent", false))

        // just after midnight, with a recent update, the run is put off to two one-shot jobs, and pong stays
        app.getSharedPreferences("update_job_service", Context.MODE_PRIVATE).edit().clear().commit()
        app.getSharedPreferences(UpdateService.SETTINGS, Context.MODE_PRIVATE).edit()
            .putLong(UpdateReceiver.LAST_UPDATE_KEY, System.currentTimeMillis()).commit()
        val zone = java.util.TimeZone.getDefault()
        // The zone offset is five minutes minus the milliseconds since midnight UTC, so local time
        // reads five past midnight. It fits in an Int because it is always smaller than one day.
        java.util.TimeZone.setDefault(java.util.SimpleTimeZone((5 * 60000 - System.currentTimeMillis() % 86400000).toInt(), "00:05"))
        try {
            Robolectric.buildService(UpdateJobService::class.java).create().get().onStartJob(jobParams(1))
        } finally {
            // The default zone is restored even if the job throws, so later tests see the real
            // zone.
            java.util.TimeZone.setDefault(zone)
        }
        assertNull(nextStarted())
        // Two one-shot jobs, 5 and 6, join the three periodic ones, and job 3, the pong, stays
        // periodic.
        assertEquals(setOf(1, 2, 3, 5, 6), js.allPendingJobs.map { it.id }.toSet())
        assertTrue(js.getPendingJob(3)!!.isPeriodic)
    }

    @Test fun jobServiceGuards() {
        val job = Robolectric.buildService(UpdateJobService::class.java).create().get()
        job.onStartJob(jobParams(3))                                    // pong: only records its time
        assertNull(nextStarted())
        // The value is still negative after the pong, so the pong is not counted here.
        assertTrue(UpdateJobService.getTimePassedSinceLastJobMs(app, true) < 0) // no updater job yet
        // Job 2 starts UpdateService in the same way job 1 does.
        job.onStartJob(jobParams(2))
        assertNotNull(nextStarted())
        job.onStartJob(jobParams(1))                                    // second job within 5 s
        assertNull(nextStarted())
        assertTrue(UpdateJobService.getTimePassedSinceLastJobMs(app, false) >= 0)

        // Clearing the job preferences removes the last job time, so the five-second rule cannot
        // be what blocks the next run.
        app.getSharedPreferences("update_job_service", Context.MODE_PRIVATE).edit().clear().commit()
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, false)
        job.onStartJob(jobParams(1))                                    // Android 12+ power saving
        assertNull(nextStarted())
        assertTrue(UpdateJobService.isJobSchedulerBroken(app))   // power saving counts as broken
    }

    @Test fun ecoChecksAndTimeRules() {
        // With every device condition good, a check starts UpdateService.
        assertTrue(UpdateReceiver.checkAndRun(app, false, "test"))
        assertNotNull(nextStarted())

        // low downloads space, as the core reads it
        ShadowStatFs.registerStats(vfs, 100000, 100, 100)
        // ecoChecks fills the fields it checks, and the rest stay null.
        val conditions = UpdateReceiver.StartConditions("core")
        UpdateReceiver.ecoChecks(app, conditions)
        assertEquals(true, UpdateReceiver.StartConditions.getEcoLowDownloadsSpace(conditions))
        assertNull(UpdateReceiver.StartConditions.getEcoLowStorage(conditions))  // checked before O only
        assertFalse(UpdateReceiver.checkAndRun(app, false, "test"))
        ShadowStatFs.registerStats(vfs, 100000, 50000, 50000)

        // low battery, not charging
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 5)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
        assertFalse(UpdateReceiver.checkAndRun(app, false, "test"))
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 5)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        assertTrue(UpdateReceiver.checkAndRun(app, false, "test"))

        // mobile network only when the user allowed it
        network(ConnectivityManager.TYPE_MOBILE)
        assertFalse(UpdateReceiver.checkAndRun(app, false, "test"))
        // A NETWORK_SETTINGS file holding any allows updates over mobile networks.
        File(app.filesDir, UpdateReceiver.NETWORK_SETTINGS).writeText("any\n")
        assertTrue(UpdateReceiver.checkAndRun(app, false, "test"))

        // disabled by options; a failed check with extra reasons sets the retry alarm
        val options = File(app.getExternalFilesDir(null), "v4.options").apply { writeText("--disable-update\n") }
        assertFalse(UpdateReceiver.checkAndRun(app, true, "test"))
        assertNotNull(shadowOf(app.getSystemService(AlarmManager::class.java)!!).nextScheduledAlarm)
        options.delete()

        // a recent abort, then a recent success, hold the next start back
        UpdateReceiver.recordAbortTime(app)
        assertTrue(UpdateReceiver.abortedRecently(app))
        assertFalse(UpdateReceiver.checkAndRun(app, false, "test"))
        // The abort time is cleared and a success is recorded now, so the recent update alone
        // holds the start back.
        app.getSharedPreferences(UpdateService.SETTINGS, Context.MODE_PRIVATE).edit()
            .putLong(UpdateReceiver.LAST_ABORT_KEY, 0).putLong(UpdateReceiver.LAST_UPDATE_KEY, System.currentTimeMillis()).commit()
        assertFalse(UpdateReceiver.checkAndRun(app, false, "test"))
        // Noon counts as an unwelcome time of day and 3 a.m. does not.
        assertTrue(UpdateReceiver.isUnwelcomeTimeOfDay(app, java.util.GregorianCalendar(2026, 0, 1, 12, 0).timeInMillis))
        assertFalse(UpdateReceiver.isUnwelcomeTimeOfDay(app, java.util.GregorianCalendar(2026, 0, 1, 3, 0).timeInMillis))
    }

    @Test fun updateServiceRunsUpdaterMainOnItsThread() {
        val controller = Robolectric.buildService(UpdateService::class.java,
            Intent(app, UpdateService::class.java).putExtra("GoodIntent", true)).create().startCommand(0, 1)
        val service = controller.get()
        val deadline = System.currentTimeMillis() + 10000
        // The updater runs on its own thread, so this waits up to 10 seconds, in 20 ms steps, for
        // the service to stop itself.
        while (!shadowOf(service).isStoppedBySelf && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // The core is called once, with the service, the application and the vfs path read from
        // vfs_path.
        assertEquals(listOf("UpdateService.updaterMain($service, $app, ${vfs.path})"), NativeJournal.calls())
        // The run recorded its time, so an update within the last 60000 ms is found.
        assertTrue(UpdateReceiver.updatedIn(app, 60000))    // result 0: done, time recorded

        // while running: network changes reach the core through the runtime receiver
        service.setNativeRunning(true)
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(
            ActivityManager.RunningServiceInfo().apply { this.service = ComponentName(app, UpdateService::class.java) }))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        val check = nextStarted()!!
        // The receiver restarts the service with this extra, and handing that start to the service
        // makes it call the core.
        assertTrue(check.getBooleanExtra("ShouldCheckNetworkState", false))
        controller.withIntent(check).startCommand(0, 2)
        assertTrue(NativeJournal.calls().contains("UpdateService.shouldCheckNetworkState()"))

        // the core reports an error reason for the run
        UpdateService.setErrorReason(UpdateService.ERROR_REASON_LOST_NETWORK)
        assertEquals(UpdateService.ERROR_REASON_LOST_NETWORK, UpdateService.getErrorReason())
        UpdateService.setNativeThreadWorking(service, false)

        // stopped while the core still runs: the core is told to abort, then the process ends (held back here)
        val exits = mutableListOf<Int>()
        // This manager records System.exit and then throws, which keeps the test JVM alive. Its
        // checkPermission allows everything else.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkExit(status: Int) { exits.add(status); throw SecurityException("exit $status") }
        })
        // runCatching swallows the exception thrown at exit, and the manager is removed in every
        // case.
        try { runCatching { controller.destroy() } } finally { System.setSecurityManager(null) }
        // Exactly one exit, with status 0.
        assertEquals(listOf(0), exits)
        assertTrue(NativeJournal.calls().contains("UpdateService.updaterAbort()"))
    }

    @Test fun serviceRefusesForeignOrPathlessStarts() {
        // Without GoodIntent the start is refused and the service stops itself.
        val foreign = Robolectric.buildService(UpdateService::class.java, Intent(app, UpdateService::class.java)).create().startCommand(0, 1).get()
        assertTrue(shadowOf(foreign).isStoppedBySelf)
        File(app.filesDir, "vfs_path").delete()
        // no job can be scheduled: the service falls back to the alarm, which carries the recheck extra
        (shadowOf(app.getSystemService(JobScheduler::class.java)!!) as ShadowJobScheduler.ShadowJobSchedulerImpl).failOnJob(1)
        val pathless = Robolectric.buildService(UpdateService::class.java,
            Intent(app, UpdateService::class.java).putExtra("GoodIntent", true)).create().startCommand(0, 1).get()
        // Without vfs_path the service stops before calling the core.
        assertTrue(shadowOf(pathless).isStoppedBySelf)
        assertTrue(NativeJournal.calls().isEmpty())
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)!!).nextScheduledAlarm!!
        val alarmIntent = shadowOf(alarm.operation).savedIntent
        assertTrue(alarmIntent.getBooleanExtra("UpdateServiceAlarm", false))
        assertTrue(alarmIntent.getBooleanExtra("UpdateServiceRecheckAlarm", false))
        assertEquals(UpdateReceiver::class.java.name, alarmIntent.component!!.className)

        // the restart scheduled when the task is removed is the app's own start
        foreign.onTaskRemoved(null)
        // Of all the scheduled alarms, exactly one targets UpdateService.
        val restart = shadowOf(app.getSystemService(AlarmManager::class.java)!!).scheduledAlarms
            .map { shadowOf(it.operation).savedIntent }.single { it.component!!.className == UpdateService::class.java.name }
        assertTrue(restart.getBooleanExtra("GoodIntent", false))
    }

    @Test fun updateBroadcastsAndCoreStatics() {
        // With false, no eco checks are made, so the service starts at once.
        UpdateReceiver.sendStartUpdateService(app, false)
        idle()
        assertTrue(nextStarted()!!.getBooleanExtra("GoodIntent", false))
        // with eco checks it starts only to resume foreground downloads, and then once
        UpdateReceiver.sendStartUpdateService(app, true)
        idle()
        assertNull(nextStarted())
        // The marker file for foreground downloads lets the start with eco checks go through.
        val foregroundDownloads = File(app.filesDir, "have_foreground_downloads").apply { createNewFile() }
        UpdateReceiver.sendStartUpdateService(app, true)
        idle()
        assertNotNull(nextStarted())
        // Only one start was queued: the second read finds the queue empty.
        assertNull(nextStarted())
        foregroundDownloads.delete()

        // the alarm extra makes the receiver check even with a job scheduled
        app.sendBroadcast(Intent(app, UpdateReceiver::class.java).putExtra("UpdateServiceAlarm", true))
        idle()
        assertNotNull(nextStarted())

        val am = shadowOf(app.getSystemService(ActivityManager::class.java))
        // When no pid file is given, the process named with the :service suffix is killed.
        am.setProcesses(listOf(ActivityManager.RunningAppProcessInfo(app.packageName + ":service", 4242, null)))
        assertTrue(UpdateReceiver.killUpdateService(app, null))
        assertTrue(ShadowProcess.wasKilled(4242))
        am.setProcesses(listOf(ActivityManager.RunningAppProcessInfo(app.packageName + ":car", 4343, null)))
        // The pid in the file, 4343, matches the :car process listed above.
        val pidFile = File(app.filesDir, "lock.pid").apply { writeText("4343\n") }
        assertFalse(UpdateReceiver.killUpdateService(app, pidFile.path))   // never the car process
        pidFile.writeText("4444\n")
        // 4444 is not among the listed processes, yet it is still killed and reported.
        assertTrue(UpdateReceiver.killUpdateService(app, pidFile.path))
        assertTrue(ShadowProcess.wasKilled(4444))
    }

    @Test fun afterUpgradeReschedulesOrSetsItsAlarm() {
        // After an upgrade with no foreground downloads waiting, the three jobs are scheduled and
        // no alarm is set.
        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName))
        idle()
        assertEquals(3, app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.size)
        assertNull(shadowOf(app.getSystemService(AlarmManager::class.java)!!).nextScheduledAlarm)

        File(app.filesDir, "have_foreground_downloads").createNewFile()
        // With foreground downloads waiting, the upgrade sets an alarm 20 to 31 seconds ahead,
        // marked as an update alarm.
        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName))
        idle()
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)!!).nextScheduledAlarm!!
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 20000..31000)
        assertTrue(shadowOf(alarm.operation).savedIntent.getBooleanExtra("UpdateServiceAlarm", false))
    }

    @Test fun progressNotificationAndItsCancel() {
        // With the last argument false, the notification starts ApplicationUpdateService. True
        // starts UpdateService instead, as the next test shows.
        val notification = UpdateNotification(app, 77L, "Updating", "Pause", false)
        idle()
        val start = nextStarted()!!
        assertEquals(ApplicationUpdateService::class.java.name, start.component!!.className)
        val service = Robolectric.buildService(ApplicationUpdateService::class.java, start).create().startCommand(0, 1).get()
        val shown = shadowOf(service).lastForegroundNotification
        // The progress notification uses id 18 on this channel.
        assertEquals(18, shadowOf(service).lastForegroundNotificationId)
        assertEquals("updateProgressNotificationChannel", shown.channelId)

        notification.setProgress(app, 40, "Updating", "40%")
        idle()
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The progress update is posted under the same id 18, with progress 40.
        assertEquals(40, nm.getNotification(18).extras.getInt(Notification.EXTRA_PROGRESS))

        // The first action is the cancel. It reaches the core with the id 77 given at
        // construction.
        shown.actions[0].actionIntent.send()
        idle()
        assertEquals(listOf("UpdateNotification.cancelCallback(77)"), NativeJournal.calls())
        service.onTimeout(1, 1)       // the foreground time limit cancels the update the same way
        idle()
        assertEquals(2, NativeJournal.calls().count { it == "UpdateNotification.cancelCallback(77)" })

        // Finishing the notification stops the foreground service.
        notification.finish(app)
        idle()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test fun serviceModeCancelGoesToUpdateService() {
        UpdateNotification(app, 78L, "Updating", "Pause", true)
        idle()
        val start = nextStarted()!!
        assertEquals(UpdateService::class.java.name, start.component!!.className)
        // In service mode the notification travels as an extra of the start intent, under the
        // package name followed by .StartForegroundNotification.
        val cancel = shadowOf(start.getParcelableExtra<Notification>(app.packageName + ".StartForegroundNotification")!!.actions[0].actionIntent).savedIntent
        assertEquals(UpdateNotification.getAction(app), cancel.action)
        // The receiver forwards the cancel to UpdateService as a command extra, with GoodIntent
        // set.
        NotificationReceiver().onReceive(app, cancel)
        val forwarded = nextStarted()!!
        assertEquals(UpdateService::class.java.name, forwarded.component!!.className)
        assertEquals("cancel", forwarded.getStringExtra("UpdateNotificationCommand"))
        assertTrue(forwarded.getBooleanExtra("GoodIntent", false))
    }

    @Test fun autoUpdateRequestReachesTheCore() {
        val activity = Robolectric.buildActivity(GrymMobileActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        idle()
        // The core call receives this pointer, 42. It is reset to 0 at the end of the test.
        activity.setActivityUtilPtr(42)
        NativeJournal.clear()
        UpdateService.sendAutoUpdateCommand(Robolectric.buildService(UpdateService::class.java).create().get())
        idle()
        assertTrue(NativeJournal.calls().toString(), NativeJournal.calls().contains("GrymMobileActivity.nativeStartAutoUpdate(42)"))
        activity.setActivityUtilPtr(0)
    }

    @Test fun backgroundWorkNotificationAndItsButtons() {
        // Buttons come as numbered pairs of caption and id, as for the car notification.
        UpdateServiceBackgroundWorkService.startForegroundService(app, mapOf("Title" to "Preparing maps",
            "NavigationType" to "None", "Button0Caption" to "Stop", "Button0Id" to "stopUpdate"))
        val start = nextStarted()!!
        val service = Robolectric.buildService(UpdateServiceBackgroundWorkService::class.java, start).create().startCommand(0, 1).get()
        // The background-work notification is shown with id 13.
        assertEquals(13, shadowOf(service).lastForegroundNotificationId)
        val shown = shadowOf(service).lastForegroundNotification
        assertEquals("Preparing maps", shown.extras.getString(Notification.EXTRA_TITLE))

        // With the pointer at zero, a click reaches no core.
        UpdateServiceBackgroundWorkReceiver.setNativePtr(0)
        shown.actions[0].actionIntent.send()
        idle()
        assertTrue(NativeJournal.calls().isEmpty())          // the core is gone
        UpdateServiceBackgroundWorkReceiver.setNativePtr(9)
        shown.actions[0].actionIntent.send()
        idle()
        // With pointer 9, the click passes the pointer and the button id to the core.
        assertEquals(listOf("UpdateServiceBackgroundWorkReceiver.nativeClickCallback(9, stopUpdate)"), NativeJournal.calls())
        UpdateServiceBackgroundWorkReceiver.setNativePtr(0)
        // The pointer was reset first, so stopping the service sends no further click to the core.
        UpdateServiceBackgroundWorkService.stopForegroundService(app)
        assertTrue(shadowOf(service).isForegroundStopped)
    }
}
