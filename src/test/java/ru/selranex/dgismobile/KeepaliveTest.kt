package ru.selranex.dgismobile

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.wearable.MessageEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.selranex.qsdk.ProgressRemoteViews
import ru.selranex.qsdk.WearableProjectionMap
import v4android.NativeJournal

/** The keep-alive navigation notification the core asks for, and the watches. */
@RunWith(RobolectricTestRunner::class)
class KeepaliveTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: GrymMobileActivity

    @Before fun launch() {
        activity = Robolectric.buildActivity(GrymMobileActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        idle()
        // Drain the services the launch started, so that each later nextStartedService read sees
        // only what the test itself started.
        while (shadowOf(app).nextStartedService != null) Unit
        // Clear the journal, so the assertions see only the core calls made during the test.
        NativeJournal.clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private val navigation = hashMapOf("Title" to "Navigation", "LongText" to "In 300 m turn right",
        "NavigationType" to "Car", "LongCustomText" to "<b>300 m</b>", "Progress" to "40", "AppName" to "Maps",
        "Interval0Position" to "0", "Interval0Color" to "0xFF00AA00", "Interval1Position" to "0.5", "Interval1Color" to "0xFFAA0000",
        "Button0Caption" to "Stop", "Button0Id" to "stopBackgroundNavigation",
        "WearableVisibility" to "normal", "WearableText" to "300 m")

    @Test fun coreStartsNavigationNotificationAndItsButtonReachesTheCore() {
        activity.startForegroundService(navigation)
        val start = shadowOf(app).nextStartedService!!
        assertEquals(KeepaliveService::class.java.name, start.component!!.className)
        // Flags are 0 and startId is 1. The later command is delivered by hand with startId 2.
        val controller = Robolectric.buildService(KeepaliveService::class.java, start).create().startCommand(0, 1)
        val service = controller.get()
        assertEquals(13, shadowOf(service).lastForegroundNotificationId)
        val shown = shadowOf(service).lastForegroundNotification
        assertEquals("appFunctioningNotificationChannel", shown.channelId)
        assertTrue(shown.contentView is ProgressRemoteViews)
        assertEquals(AppResources.layout.navigation_notification_expanded, shown.bigContentView.layoutId)
        assertNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(14)) // no watch

        // actions[0] is the Button0 entry ("Stop", stopBackgroundNavigation). Sending its
        // PendingIntent, then idling, delivers the tap to the core.
        shown.actions[0].actionIntent.send()
        idle()
        assertEquals(listOf("GrymMobileActivity.nativeNotificationButtonCallback(stopBackgroundNavigation)"), NativeJournal.calls())

        // already in the foreground: the core's update goes straight to the running service,
        // and the route's colour line comes back from the cache
        activity.startForegroundService(navigation + mapOf("Visibility" to "maximum", "Popup" to "yes"))
        val popup = shadowOf(service).lastForegroundNotification
        assertEquals("appBackgroundNavigationChannelPopup", popup.channelId)
        // Applying the RemoteViews inflates them, which is the only way to read the visibility
        // that the cached interval colours set.
        assertEquals(View.VISIBLE, popup.contentView.apply(app, FrameLayout(app)).findViewById<View>(AppResources.id.progress_base_left)!!.visibility)
        // With IfNotForeground the finished update is dropped while the service is in the
        // foreground, so the popup channel stays.
        activity.startForegroundService(navigation + mapOf("Visibility" to "maximum", "NavigationFinished" to "yes", "IfNotForeground" to "1"))
        assertEquals("appBackgroundNavigationChannelPopup", shadowOf(service).lastForegroundNotification.channelId)
        activity.startForegroundService(navigation + mapOf("Visibility" to "maximum", "NavigationFinished" to "yes"))
        val finished = shadowOf(service).lastForegroundNotification
        assertEquals("appBackgroundNavigationChannel", finished.channelId)
        assertEquals(AppResources.layout.finished_notification_collapsed, finished.contentView.layoutId)

        activity.stopForegroundService()
        // stopForegroundService only queues an intent. It is handed to the running service here so
        // that the stop actually runs.
        controller.withIntent(shadowOf(app).nextStartedService!!).startCommand(0, 2)
        assertTrue(shadowOf(service).isForegroundStopped)
        activity.stopKeepaliveService()
        assertEquals(KeepaliveService::class.java.name, shadowOf(app).nextStoppedService!!.component!!.className)
        activity.startKeepaliveService()
        assertTrue(shadowOf(app).nextStartedService!!.getBooleanExtra("KeepaliveStart", false))
    }

    @Test fun serviceRestartedWithoutTheActivityStops() {
        // A null activity stands for a process restart in which the system recreates the service
        // on its own. The activity is set back afterwards for the other tests.
        KeepaliveService.setActivity(null)
        val service = Robolectric.buildService(KeepaliveService::class.java,
            Intent(app, KeepaliveService::class.java).putExtra("StartForegroundNotification", true)).create().get()
        assertTrue(shadowOf(service).isStoppedBySelf)
        KeepaliveService.setActivity(activity)
    }

    @Test fun withoutPlayServicesTheWatchApiIsOff() {
        val wear = WearConnection.instance(app)
        // Robolectric has no Play Services, so the watch API reports itself disabled and buzzing
        // reaches no core call.
        assertTrue(wear.isApiDisabled)
        assertFalse(wear.seenNearbyDevicesWithCompanion())
        activity.wearableBuzz()
        idle()
        assertTrue(NativeJournal.calls().isEmpty())
    }

    @Test fun watchMapMessagesReachTheCore() {
        val wear = WearConnection.instance(app)
        // Builds a watch message from a path and a UTF-8 body, as the Wearable API would deliver
        // it.
        fun fromWatch(path: String, data: String = "") = wear.onMessageReceived(object : MessageEvent {
            override fun getRequestId() = 1
            override fun getPath() = path
            override fun getSourceNodeId() = "watch-1"
            override fun getData() = data.toByteArray()
        })
        WearableProjectionMap.setNativePartWorking(true)    // the core's watch map is up
        val options = """{"width":320,"height":320,"dpi":280}"""
        fromWatch("/map/get", options)
        assertEquals(options, WearableProjectionMap.getMapOptions())
        assertTrue(WearableProjectionMap.isMapEnabled())
        fromWatch("/map/set_azimuth", "45.5")
        fromWatch("/map/cancel")
        assertFalse(WearableProjectionMap.isMapEnabled())
        // Turned off before the assertions, so the flag is not left on for other tests.
        WearableProjectionMap.setNativePartWorking(false)
        // /map/get and /map/cancel each report an enabled change, and the azimuth is passed
        // through as parsed from "45.5".
        assertEquals(listOf("WearableProjectionMap.nativeMapEnabledChanged()", "WearableProjectionMap.nativeSetWatchAzimuth(45.5)",
            "WearableProjectionMap.nativeMapEnabledChanged()"), NativeJournal.calls())
    }

    @Test fun harmonyWatchScanIsReportedToTheCore() {
        // A nonzero pointer is needed for the core to be called. The 42 reappears as the first
        // argument of the expected call.
        activity.setActivityUtilPtr(42)
        activity.removeJavaSplash()     // connects to the Harmony watch client
        idle()
        // The journal is the failure message, so a mismatch shows every call that was made.
        assertTrue(NativeJournal.calls().toString(),
            NativeJournal.calls().contains("GrymMobileActivity.nativeWatchConnectionUpdate(42, Harmony OS, false, false)"))
        activity.setActivityUtilPtr(0)
    }
}
