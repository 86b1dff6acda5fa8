package ru.selranex.firebase

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.selranex.dgismobile.GrymMobileActivity
import ru.selranex.qsdk.ApiAvailability
import v4android.NativeJournal

/**
 * A new token, on a device with Play services whose Firebase registration already holds a
 * token (seeded in Firebase's own token store, so nothing is fetched from a server).
 */
@RunWith(RobolectricTestRunner::class)
class PushTokenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val token = "test-fcm-token"

    private fun setPlayServicesAvailable(available: Boolean) {
        // ApiAvailability caches its Play services check in these static fields. Setting both the
        // result and the checked flag skips the real check.
        for ((name, value) in listOf("mAvailableChecked" to available, "mAvailable" to available))
            ApiAvailability::class.java.getDeclaredField(name).apply { isAccessible = true }.setBoolean(null, value)
    }

    @Before fun firebaseWithRegisteredToken() {
        File(app.noBackupFilesDir, "com.google.android.gms.appid-no-backup").createNewFile()
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionCode.toString()
        // Seeds a token entry whose appVersion is the installed versionCode and whose timestamp is
        // now, so Firebase takes it as current instead of fetching one.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString("|T|1234567890|*",
            JSONObject().put("token", token).put("appVersion", version).put("timestamp", System.currentTimeMillis()).toString()).commit()
        initializeTestFirebaseApp(app)
        setPlayServicesAvailable(true)
    }

    @After fun clear() {
        // All of this state is static and would otherwise carry into the next test.
        setPlayServicesAvailable(false)
        FirebaseApp.clearInstancesForTest()
        FirebaseInstanceId.clearInstancesForTest()
        FirebaseMessaging::class.java.getDeclaredMethod("clearStoreForTest").apply { isAccessible = true }.invoke(null)
        GrymFirebaseMessagingService.setLastUpdatedPushToken(null)
        GrymFirebaseMessagingService.setLastReceivedPushToken(null)
    }

    private fun awaitNative(call: String) {
        // Polls for up to 10 s, idling the main looper every 20 ms, because the token reaches the
        // core asynchronously.
        val until = System.currentTimeMillis() + 10000
        while (!NativeJournal.calls().contains(call) && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        assertTrue(NativeJournal.calls().toString(), NativeJournal.calls().contains(call))
    }

    @Test fun newTokenReachesTheCoreAndTheTokenGetters() {
        val controller = Robolectric.buildActivity(GrymMobileActivity::class.java).setup()
        controller.get().setActivityUtilPtr(7)
        try {
            NativeJournal.clear()
            Robolectric.buildService(GrymFirebaseMessagingService::class.java).create().get()
                .handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token))
            // The 7 given to setActivityUtilPtr is the argument of the native call.
            awaitNative("GrymMobileActivity.nativePushTokenUpdated(7)")
            assertEquals(token, GrymFirebaseMessagingService.getCurrentPushToken())
            assertEquals(token, GrymMobileActivity.getCurrentPushTokenFcm(app).token)
            val prefs = app.getSharedPreferences("GrymFirebaseMessagingService", Context.MODE_PRIVATE)
            assertEquals(token, prefs.getString("PreviousFcmToken", null))
            assertEquals(584, prefs.getInt("PreviousFcmAppVersion", 0))

            // the same token is reported once; the stored version (584) is not older than 584
            GrymFirebaseMessagingService.updateTokenForSenders(app)
            // Gives a second report time to run before the count is checked.
            Thread.sleep(200); shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, NativeJournal.calls().count { it.startsWith("GrymMobileActivity.nativePushTokenUpdated") })
            assertFalse(GrymFirebaseMessagingService.refreshTokenIfVersionOlderThan(app, 1231000584))
        } finally {
            controller.get().setActivityUtilPtr(0)
            controller.pause().stop()
        }
    }

    @Test fun legacyInstanceIdServiceRefreshesTheTokenThroughTheSamePath() {
        // The legacy INSTANCE_ID_EVENT action must resolve to exactly this service.
        val resolved = app.packageManager.queryIntentServices(Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.packageName), 0)
        assertEquals(GrymFirebaseInstanceIDService::class.java.name, resolved.single().serviceInfo.name)
        val controller = Robolectric.buildActivity(GrymMobileActivity::class.java).setup()
        controller.get().setActivityUtilPtr(8)
        try {
            NativeJournal.clear()
            Robolectric.buildService(GrymFirebaseInstanceIDService::class.java).create().get().onTokenRefresh()
            awaitNative("GrymMobileActivity.nativePushTokenUpdated(8)")
            assertEquals(token, GrymFirebaseInstanceIDService.getCurrentPushToken())
        } finally {
            controller.get().setActivityUtilPtr(0)
            controller.pause().stop()
        }
    }
}

/** The default FirebaseApp with test-only options (no google-services values ship). */
fun initializeTestFirebaseApp(context: Context): FirebaseApp = FirebaseApp.initializeApp(context, FirebaseOptions.Builder()
    .setApplicationId("1:1234567890:android:0000000000000000").setApiKey("A" + "x".repeat(38))
    .setProjectId("test-only-project").setGcmSenderId("1234567890").build())
