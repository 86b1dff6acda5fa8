package ru.selranex.logging

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.selranex.firebase.initializeTestFirebaseApp
import ru.selranex.friendsonmap.waitFor
import ru.selranex.statistic.FabricProvider

/** Errors are counted in the debug notification when enabled; crash reporting gets errors and keys, and stays quiet without a Firebase app. */
@RunWith(RobolectricTestRunner::class)
class LoggersTest {
    @Test fun errorCountIsShownOnlyWhenEnabled() {
        val app = RuntimeEnvironment.getApplication()
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // false: errors are neither counted nor shown.
        ErrorNotificationLogger(app, false).e("Grym/Test", "hidden")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(nm.allNotifications.isEmpty())
        val shown = ErrorNotificationLogger(app, true)
        shown.e("Grym/Test", "first")
        // An error with a throwable counts the same as one without: 2 in all.
        shown.e("Grym/Test", "second", RuntimeException("x"))
        shadowOf(Looper.getMainLooper()).idle()
        val text = nm.allNotifications.single().extras.getCharSequence("android.text").toString()
        assertTrue(text, text.contains("Java errors: 2"))

        // no default Firebase app here: the crash reporter is not created and its log calls do nothing
        FabricProvider.init(app)
        FabricLogger().e("Grym/Test", "to crashlytics", RuntimeException("y"))
        FabricProvider.setString(FabricProvider.KEY_DEEPLINK, "dgis://x")
        // Still one notification: the crash reporter calls added nothing.
        assertEquals(1, nm.allNotifications.size)
    }

    @Test fun errorsAndKeysReachCrashReportsWithAFirebaseApp() {
        val app = RuntimeEnvironment.getApplication()
        // Data collection off keeps reports on the device.
        initializeTestFirebaseApp(app).setDataCollectionDefaultEnabled(false)   // reports are kept on the device, none is sent
        try {
            FabricProvider.init(app)
            FabricProvider.setString(FabricProvider.KEY_DEEPLINK, "dgis://x")
            Log.e("Grym/Test", "to crashlytics", IllegalStateException("broken"))
            // what Crashlytics will report waits in its session files
            fun kept() = app.filesDir.walk().filter { it.isFile }.joinToString("\n") { it.readText() }
            // Crashlytics writes on background threads, hence the wait for the message, the
            // exception class and the key.
            assertTrue(waitFor { kept().let { it.contains("E/Grym/Test to crashlytics") && it.contains("IllegalStateException") && it.contains("dgis://x") } })
        } finally {
            // Cleared even on failure, so later tests, like the one above, run without a default
            // Firebase app.
            FirebaseApp.clearInstancesForTest()
        }
    }
}
