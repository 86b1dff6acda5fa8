package ru.selranex.dgismobile

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.pushclient.messaging.model.Notification
import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage
import ru.selranex.androidhelpers.SharedPreferencesHelper
import ru.selranex.firebase.InAppNotificationActivity
import ru.selranex.hms.GrymHmsMessageService

/** Pulled pushes, the store and HMS push services, in-app cards, region-ready notification. */
@RunWith(RobolectricTestRunner::class)
class PushServicesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Each notification's tap intent carries its URL as ExternalUrl. The shadow exposes the intent
     * saved in the PendingIntent.
     */
    private fun shownUrls() = nm.activeNotifications.map { shadowOf(it.notification.contentIntent).savedIntent.getStringExtra("ExternalUrl") }

    /** A zone in which the local hour is now [hour]. */
    private fun zoneWithLocalHour(hour: Int): TimeZone {
        // Shift the current UTC hour to the wanted hour, keeping it in 0..23 even when the
        // difference is negative. For example, UTC 05 with a wanted 23 gives 18, which becomes -6
        // below: GMT-06:00, where it is 23:00.
        var offset = ((hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 24) % 24
        // Real zones span -12..+14, so larger offsets wrap to their negative equivalent.
        if (offset > 14) offset -= 24
        return TimeZone.getTimeZone(String.format("GMT%+03d:00", offset))
    }

    /** Runs the pull as the activity's delayed set-up does and waits until the queue is saved. */
    private fun pull(queue: File) {
        // The pull runs in the background. A change in the saved queue marks its end, with a 10 s
        // cap.
        val before = if (queue.exists()) queue.readText() else null
        AltPushJobService.processHelper(app)
        val until = System.currentTimeMillis() + 10000
        while ((!queue.exists() || queue.readText() == before) && System.currentTimeMillis() < until) Thread.sleep(20)
        // Lets the notifications posted to the main looper appear.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun altPushJobIsScheduledAndShowsPulledMessagesByDay() {
        assertTrue(AltPushJobService.scheduleJob(app))
        val job = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.single()
        assertEquals(4, job.id)
        assertEquals(AltPushJobService::class.java.name, job.service.className)
        // 4 h = 14,400,000 ms.
        assertEquals(4 * 3600 * 1000L, job.intervalMillis)
        assertTrue(job.isPersisted)

        val now = System.currentTimeMillis()
        // Each request takes the next response. The empty second one makes the handler answer 500.
        val responses = ArrayDeque(listOf(
            """{"messages":[
              {"ttl":${now + 3600000},"created_at":${now - 1000},"payload":{"url":"dgis://alt/1","title":"Alt one","body":"b"}},
              {"ttl":${now - 1000},"created_at":${now - 5000},"payload":{"url":"dgis://alt/expired","title":"Expired","body":"b"}},
              {"ttl":${now + 3600000},"created_at":${now - 1000},"do_not_disturb_at_night":true,"payload":{"url":"dgis://alt/quiet","title":"Quiet","body":"b"}}]}""",
            ""))
        val requests = mutableListOf<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/fetch") { ex ->
            requests += ex.requestURI.query + " " + ex.requestHeaders.getFirst("User-Agent")
            val body = responses.removeFirst().toByteArray()
            // the noon pull fails: what was held for the night is shown all the same
            if (body.isEmpty()) { ex.sendResponseHeaders(500, -1); ex.close() }
            else { ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
        }
        server.start()
        val zone = TimeZone.getDefault()
        try {
            // the core keeps the pull address and token in the Qt side's settings
            SharedPreferencesHelper.getQAndroidSharedPreference(app).edit()
                .putString("pusherPullUrl", "http://127.0.0.1:${server.address.port}/fetch")
                .putString("pusherPullToken", "tok").putString("UserAgent", "test-agent").commit()
            val queue = File(app.filesDir, "messages.json")

            // At 23:00 local time the night-flagged message is held in the queue instead of shown,
            // and the expired one is dropped.
            TimeZone.setDefault(zoneWithLocalHour(23))
            pull(queue)
            assertEquals(listOf("dgis://alt/1"), shownUrls())
            // The saved JSON escapes '/' as "\/", hence the escaped search.
            assertTrue(queue.readText().contains("alt\\/quiet") && !queue.readText().contains("expired"))

            TimeZone.setDefault(zoneWithLocalHour(12))
            // At noon the server answers 500, yet the message held for the night is shown and the
            // queue is emptied.
            pull(queue)
            // (both carry request code 17, so both taps now open the newest URL)
            assertEquals(setOf("Alt one", "Quiet"), nm.activeNotifications.map { it.notification.extras.getString(android.app.Notification.EXTRA_TITLE) }.toSet())
            assertEquals(listOf("dgis://alt/quiet", "dgis://alt/quiet"), shownUrls())
            assertEquals("[]", queue.readText())
            assertEquals(listOf("token=tok test-agent", "token=tok test-agent"), requests)
        } finally {
            TimeZone.setDefault(zone)
            server.stop(0)
        }
    }

    @Test fun storeAndHmsPushServicesAreDeclaredAndStoreMessagesAreShown() {
        val pm = app.packageManager
        assertEquals(RuStorePushMessagingService::class.java.name,
            pm.queryIntentServices(Intent("ru.rustore.sdk.pushclient.MESSAGING_EVENT").setPackage(app.packageName), 0).single().serviceInfo.name)
        assertEquals(GrymHmsMessageService::class.java.name,
            pm.queryIntentServices(Intent("com.huawei.push.action.MESSAGING_EVENT").setPackage(app.packageName), 0).single().serviceInfo.name)

        val service = Robolectric.buildService(RuStorePushMessagingService::class.java).create().get()
        service.onNewToken("store-token")
        assertEquals("store-token", RuStorePushMessagingService.getCurrentPushToken())
        // A message with a notification part and dgis_external_url is shown, and tapping it opens
        // that URL.
        service.onMessageReceived(RemoteMessage("m1", 60, mapOf("dgis_external_url" to "dgis://store"),
            Notification("Store title", "Store body", null, null, null)))
        val shown = nm.activeNotifications.single().notification
        assertEquals("Store title", shown.extras.getString(android.app.Notification.EXTRA_TITLE))
        assertEquals(listOf("dgis://store"), shownUrls())
        // a data-only message with nothing to show posts nothing
        service.onMessageReceived(RemoteMessage("m2", 60, mapOf("other" to "x"), null))
        assertEquals(1, nm.activeNotifications.size)
    }

    @Test fun inAppNotificationActivityPresentsItsCardAndCloses() {
        val activity = Robolectric.buildActivity(InAppNotificationActivity::class.java,
            Intent(app, InAppNotificationActivity::class.java).putExtra("fb_push_card", "{}")).setup().get()
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test fun regionIsReadyNotificationOpensTheMapWithItsUrlAndIsRemoved() {
        RegionIsReadyNotification.regionIsReadyNotification(app, "Region ready", "Maps are installed", "dgis://region/32", 32)
        val shown = nm.activeNotifications.single()
        assertEquals("RegionReadyNotification", shown.tag)
        // Tag and id together identify the notification, so a later post with the same pair
        // replaces it and the remove call finds it.
        assertEquals(62, shown.id)
        assertEquals("cityInstalledNotificationChannel", shown.notification.channelId)
        val open = shadowOf(shown.notification.contentIntent).savedIntent
        assertEquals(GrymMobileActivity::class.java.name, open.component!!.className)
        assertEquals("dgis://region/32", open.getStringExtra("ExternalUrl"))

        // a region id equal modulo a million replaces it
        RegionIsReadyNotification.regionIsReadyNotification(app, "Region ready", "again", "dgis://region/1000032", 1000032)
        assertEquals(listOf("dgis://region/1000032"), shownUrls())
        // 33 matches no shown region, so nothing is removed.
        RegionIsReadyNotification.removeRegionIsReadyNotification(app, 33)
        assertEquals(1, nm.activeNotifications.size)
        RegionIsReadyNotification.removeRegionIsReadyNotification(app, 32)
        assertFalse(nm.activeNotifications.isNotEmpty())
    }
}
