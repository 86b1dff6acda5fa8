package ru.selranex.firebase

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.selranex.dgismobile.GrymMobileActivity
import ru.selranex.dgismobile.IntentRelayActivity
import ru.selranex.dgismobile.NotificationReceiver
import ru.selranex.friendsonmap.domain.repository.IEnableChangeListener
import ru.selranex.friendsonmap.domain.repository.IFeatureConfig
import ru.selranex.statistic.PushJournal
import v4android.NativeJournal

/** Push messages through GrymFirebaseMessagingService and the tray, and the notification tap. */
@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Makes each message id unique even if nanoTime repeats, so no delivery is dropped as a repeat
     * of an earlier message.
     */
    private var nextId = 0

    /** FCM hands a data message to the declared MESSAGING_EVENT service as this intent. */
    private fun deliver(vararg data: Pair<String, String>) {
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("google.message_id", "0:test-${System.nanoTime()}-${nextId++}")
            .putExtra("from", "1234567890")
        data.forEach { intent.putExtra(it.first, it.second) }
        // The manifest must resolve MESSAGING_EVENT to exactly this service before it is called
        // directly. single() fails on zero or on several matches.
        val resolved = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertEquals(GrymFirebaseMessagingService::class.java.name, resolved.single().serviceInfo.name)
        // Called directly, handleIntent runs on this thread, so the asserts that follow see its
        // notifications.
        Robolectric.buildService(GrymFirebaseMessagingService::class.java).create().get().handleIntent(intent)
    }

    @Test fun dataPushBecomesStatusBarNotificationOnItsConfigChannel() {
        // Each campaign is paired with (channel id, notification tag). An empty campaign falls
        // back to the general push channel.
        val cases = listOf(
            "" to ("pushNotificationsChannel" to "PushNotification"),
            "friend_on_map_bump_friends" to ("bumpNotificationsChannel" to "BumpNotification"),
            "friend_on_map_invite" to ("friendsNotificationChannel" to "FriendsNotification"),
            "friend_on_map_geofence" to ("geofenceNotificationsChannel" to "GeofenceNotification"),
            "meet" to ("meetsNotificationsChannel" to "MeetsNotification"),
            "chat_message" to ("messengerNotificationsChannel" to "MessengerNotification"),
            "travel_push" to ("travelNotificationsChannel" to "TravelNotification"),
        )
        for ((campaign, expected) in cases) {
            // Every case sends the same extras, bumped_profiles included, and only the campaign
            // differs.
            deliver("campaign" to campaign, "bumped_profiles" to "[{\"public_user_id\":\"a\"}]", "title" to "T $campaign", "body" to "B", "dgis_external_url" to "dgis://open/$campaign")
            // Notifications pile up across the loop, so each one is found by its campaign extra.
            // On failure the message lists every tag and campaign shown.
            val shown = nm.activeNotifications.singleOrNull { it.notification.extras.getString("campaign") == campaign }
                ?: throw AssertionError("$campaign: " + nm.activeNotifications.map { it.tag + " " + it.notification.extras.getString("campaign") })
            assertEquals(campaign, expected.second, shown.tag)
            assertEquals(campaign, expected.first, shown.notification.channelId)
            // savedIntent is what the PendingIntent would launch: the relay activity, carrying the
            // URL as ExternalUrl.
            val content = shadowOf(shown.notification.contentIntent).savedIntent
            assertEquals(IntentRelayActivity::class.java.name, content.component!!.className)
            assertEquals("dgis://open/$campaign", content.getStringExtra("ExternalUrl"))
        }
        // personal friends: a friends campaign naming a user
        deliver("campaign" to "friend_on_map_request", "public_user_id" to "u7", "title" to "P", "body" to "B", "dgis_external_url" to "dgis://p")
        val personal = nm.activeNotifications.single { it.notification.extras.getString("public_user_id") == "u7" }
        assertEquals("FriendsNotification", personal.tag)
        // The id is derived from the user id. "u7".hashCode() is 117 * 31 + 55 = 3682, so the id
        // is 1000031 + 3682 = 1003713.
        assertEquals(1000031 + Math.abs("u7".hashCode()) % 10000000, personal.id)
        // Seven campaign notifications plus the personal one.
        assertEquals(8, nm.activeNotifications.size)
        // The push journal records received pushes with their titles.
        assertTrue(PushJournal.processLogs(app)!!.contains("T travel_push"))
    }

    @Test fun dialPushAndUnknownPushes() {
        // A dial push carries only a number, and its notification opens it as a tel: URL.
        deliver("pushdial" to "+70000000000")
        val dial = nm.activeNotifications.single()
        assertEquals("tel:+70000000000", shadowOf(dial.notification.contentIntent).savedIntent.getStringExtra("ExternalUrl"))
        // uninstall tracking and unrecognisable pushes post nothing
        deliver("af-uinstall-tracking" to "1")
        deliver("something" to "else")
        assertEquals(1, nm.activeNotifications.size)
    }

    @Test fun friendsPayloadsReachTheirKoinUsecases() {
        val reached = mutableListOf<String>()
        loadKoinModules(module {
            single<IFeatureConfig> {
                object : IFeatureConfig {
                    override fun setEnableChangeListener(listener: IEnableChangeListener) {}
                    override val enabled: Boolean
                        get() {
                            // Records which use case read the flag: the first stack frame in the
                            // usecase package. Returning false keeps that use case from acting
                            // further.
                            reached += Thread.currentThread().stackTrace
                                .first { it.className.startsWith("ru.selranex.friendsonmap.domain.usecase.") }.className.substringAfterLast('.')
                            return false
                        }
                }
            }
        })
        deliver("friends_payload" to "{\"command\":\"stop\"}", "google.delivered_priority" to "high")
        deliver("friend_on_the_way_payload" to "{}")
        // Each payload key reaches its own use case, in delivery order.
        assertEquals(listOf("ProcessPushDataUsecase", "ProcessFriendOnTheWayPushUsecase"), reached)
        assertEquals(0, nm.activeNotifications.size)
    }

    @Test fun removePushCancelsOnlyTheMatchingShownNotification() {
        deliver("campaign" to "news", "notification_id" to "n1", "title" to "one", "body" to "b", "dgis_external_url" to "dgis://1")
        deliver("campaign" to "news", "notification_id" to "n2", "title" to "two", "body" to "b", "dgis_external_url" to "dgis://2")
        assertEquals(2, nm.activeNotifications.size)
        // unparsable ids: consumed as a remove push that removes nothing
        deliver("type" to "remove_push", "remove_push_type" to "simple", "campaign" to "news", "notification_ids" to "n1")
        assertEquals(2, nm.activeNotifications.size)
        // The id matches but the campaign does not, so removal needs both to match.
        deliver("type" to "remove_push", "remove_push_type" to "simple", "campaign" to "other", "notification_ids" to "[\"n1\"]")
        assertEquals(2, nm.activeNotifications.size)
        deliver("type" to "remove_push", "remove_push_type" to "simple", "campaign" to "news", "notification_ids" to "[\"n1\"]")
        assertEquals(listOf("n2"), nm.activeNotifications.map { it.notification.extras.getString("notification_id") })
    }

    @Test fun activeMapScreenGetsTheNotificationInAppFirst() {
        val controller = Robolectric.buildActivity(GrymMobileActivity::class.java).setup()
        val activity = controller.get()
        activity.setActivityUtilPtr(42)
        try {
            NativeJournal.clear()
            deliver("title" to "in app", "body" to "b", "dgis_external_url" to "dgis://x")
            // The call carries the pointer 42 and the push as JSON, with the URL's slashes
            // escaped.
            val call = NativeJournal.calls().single { it.startsWith("GrymMobileActivity.nativeProcessInAppNotification(42, ") }
            assertTrue(call, call.contains("\"url\":\"dgis:\\/\\/x\"") && call.contains("in app"))
            // the core declined it (the stand-in answers false): it goes to the status bar
            assertEquals(1, nm.activeNotifications.size)
            // a chat message is not shown at all while the map screen is active
            deliver("campaign" to "chat_message", "title" to "chat", "body" to "b", "dgis_external_url" to "dgis://chat")
            assertEquals(1, nm.activeNotifications.size)
        } finally {
            // Clears the pointer and leaves the map screen, so later deliveries are not offered
            // in-app.
            activity.setActivityUtilPtr(0)
            controller.pause().stop()
        }
    }

    @Test fun tappingTheNotificationOpensItsUrlAndKeepsThePushData() {
        deliver("campaign" to "promo", "title" to "Tap me", "body" to "b", "dgis_external_url" to "dgis://tap", "dgis_push_tag" to "once")
        val content = shadowOf(nm.activeNotifications.single().notification.contentIntent).savedIntent
        // Drains push data left by any earlier tap, so the read below sees only this one.
        NotificationReceiver.getPushData()

        val relay = Robolectric.buildActivity(IntentRelayActivity::class.java, content).setup().get()
        assertTrue(relay.isFinishing)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("dgis://tap", opened.dataString)
        assertEquals(app.packageName, opened.`package`)
        val pushData = NotificationReceiver.getPushData()!!
        assertTrue(pushData, pushData.contains("\"title\":\"Tap me\"") && pushData.contains("\"campaign\":\"promo\""))
        // Push data is handed out once; a second read returns null.
        assertNull(NotificationReceiver.getPushData())
        // The tap is journaled as an entry with type 2.
        assertTrue(PushJournal.processLogs(app)!!.contains("\"type\":2"))

        // the tapped tag is recorded: the same tagged push is not shown again
        nm.cancelAll()
        deliver("campaign" to "promo", "title" to "Tap me", "body" to "b", "dgis_external_url" to "dgis://tap", "dgis_push_tag" to "once")
        assertEquals(0, nm.activeNotifications.size)
    }

    @Test fun trayClickIsProcessedOnce() {
        // A tray click arrives as an activity intent carrying the Firebase message id.
        val tray = Intent(app, GrymFirebaseReceiverActivity::class.java)
            .putExtra("google.message_id", "0:tray-1").putExtra("title", "Tray").putExtra("body", "text")
        Robolectric.buildActivity(GrymFirebaseReceiverActivity::class.java, tray).setup()
        // The notification is posted through the main looper, so the looper must run before
        // counting.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, nm.activeNotifications.size)
        // A copy with the same message id is recognised as already processed.
        Robolectric.buildActivity(GrymFirebaseReceiverActivity::class.java, Intent(tray)).setup()
        assertEquals(1, nm.activeNotifications.size)
        // not from Firebase: ignored
        Robolectric.buildActivity(GrymFirebaseReceiverActivity::class.java, Intent(app, GrymFirebaseReceiverActivity::class.java).putExtra("body", "x")).setup()
        assertEquals(1, nm.activeNotifications.size)
        // A new message id is processed again.
        Robolectric.buildActivity(GrymFirebaseReceiverActivity::class.java, Intent(tray).putExtra("google.message_id", "0:tray-2")).setup()
        assertEquals(2, nm.activeNotifications.size)
    }
}
