package ru.selranex.friendsonmap

import android.Manifest
import android.app.Application
import android.content.Intent
import android.location.Location
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.gms.common.internal.safeparcel.SafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import com.google.android.gms.location.Geofence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.selranex.friendsonmap.data.PushParser
import ru.selranex.friendsonmap.data.platform.GeoFenceReceiver
import ru.selranex.friendsonmap.data.platform.UserActivityReceiver
import ru.selranex.friendsonmap.domain.repository.IFriendsStateRepo
import ru.selranex.friendsonmap.domain.repository.ISettings
import ru.selranex.friendsonmap.domain.repository.StartInfo

/** The wake-up receivers, reached by the broadcasts the system and Play services send. */
@RunWith(RobolectricTestRunner::class)
class WakeReceiversTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each test starts with the feature on, a signed-in user and an empty request log.
     */
    @Before fun setUp() {
        LocalCasino.reset()
        enableFriendsOnMap(app)
    }

    private fun lastCommand(json: String) =
        GlobalContext.get().get<IFriendsStateRepo>().setLastCommand(PushParser.parseMessage(json))

    private fun broadcast(intent: Intent) {
        app.sendBroadcast(intent)
        // Broadcast receivers run on the main looper, so idling delivers the broadcast before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun bootReplaysSlowCommand() {
        // The slow replay checked below runs with both fine and background location granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        lastCommand("""{"command":"start-sending-location-slow","frequency":1800000,"push_id":"p1","geofence_radius":300}""")
        broadcast(Intent(Intent.ACTION_BOOT_COMPLETED))

        var started: Intent? = null
        // The service start may come from another thread: polls up to 50 × 100 ms = 5 s.
        for (i in 0 until 50) {
            started = shadowOf(app as Application).nextStartedService ?: run { Thread.sleep(100); null }
            if (started != null) break
        }
        assertEquals("START", started!!.action)
        // The StartInfo extra carries the wake-up reason the replay reports.
        assertEquals("system-launch", (started.getSerializableExtra("initial_argument") as StartInfo).originalReason)
        // WorkManager is one per process: earlier tests' work with this tag is cancelled by now
        val periodic = WorkManager.getInstance(app).getWorkInfosByTag("friendsPeriodicWork").get()
        // Exactly one enqueued periodic job: the replay does not add a second.
        assertEquals(1, periodic.count { it.state == WorkInfo.State.ENQUEUED })
    }

    @Test fun bootSendsLocationOnlyForOutdatedFastCommand() {
        // A ts of 1000 lies far in the past, so this fast command counts as outdated and boot
        // sends once for it.
        lastCommand("""{"ts":1000,"command":"start-sending-location-fast","frequency":5000,"push_id":"p1"}""")
        broadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        assertTrue(LocalCasino.infoRequests().single().body.contains("\"reason\":\"system-launch\",\"pushId\":\"p1\""))
    }

    @Test fun geofenceExitSendsTriggeringLocation() {
        // Geofence sends happen only with this setting on.
        SharedPrefs(app).putBoolean("SendingGeofenceLocationIsEnabled", true).commit()
        lastCommand("""{"command":"start-sending-location-slow","frequency":1800000,"push_id":"p1","geofence_radius":300}""")
        val fence = Geofence.Builder().setRequestId("currentPoint0").setCircularRegion(55.7, 37.6, 300f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build()
        // The extras use the keys and forms Play services puts in a geofence broadcast, with the
        // fence list as serialized bytes.
        val intent = Intent(app, GeoFenceReceiver::class.java)
            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
            .putExtra("com.google.android.location.intent.extra.geofence_list",
                arrayListOf(SafeParcelableSerializer.serializeToBytes(fence as SafeParcelable)))
            .putExtra("com.google.android.location.intent.extra.triggering_location",
                Location("fused").apply { latitude = 55.7; longitude = 37.6 })
        broadcast(intent)

        val body = LocalCasino.infoRequests().single().body
        assertTrue(body, body.contains("\"lat\":55.7") && body.contains("\"reason\":\"geofence\""))
        // After the exit the fences are replaced with two new ids; stored off the main thread,
        // hence the wait.
        assertTrue(waitFor { GlobalContext.get().get<ISettings>().geofencePointIds == setOf("currentPoint0", "currentPoint1") })

        // an error event is only logged
        LocalCasino.reset()
        // An intent with gms_error_code is an error event and carries no transition.
        broadcast(Intent(app, GeoFenceReceiver::class.java).putExtra("gms_error_code", 1000))
        assertEquals(0, LocalCasino.infoRequests(timeoutMs = 500).size)
    }

    @Test fun userActivityTransitionSendsReasonOnce() {
        lastCommand("""{"command":"start-sending-location-fast","frequency":5000,"push_id":"p1"}""")
        val result = ActivityTransitionResult(listOf(
            ActivityTransitionEvent(DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 1L)))
        val intent = Intent(app, UserActivityReceiver::class.java)
        // Written under the extra key that ActivityTransitionResult reads the result from.
        SafeParcelableSerializer.serializeToIntentExtra(result, intent, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT")
        broadcast(intent)
        assertTrue(LocalCasino.infoRequests().single().body.contains("\"reason\":\"start-walk\""))

        // the same activity again sends nothing
        broadcast(intent)
        // Waits the full 500 ms for a second request; a size of 1 shows the repeated activity was
        // not sent.
        assertEquals(1, LocalCasino.infoRequests(2, timeoutMs = 500).size)
    }
}

/**
 * Returns an editor; callers must commit.
 */
private fun SharedPrefs(app: Application) =
    ru.selranex.androidhelpers.SharedPreferencesHelper.getQAndroidSharedPreference(app).edit()
