package ru.selranex.statistic

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.selranex.dgismobile.GrymMobileActivity
import ru.selranex.qsdk.Jurisdiction
import ru.selranex.qsdk.V4options
import java.io.File
import java.util.LinkedList

/** The core starts statistics on the activity; events sent before the engines exist wait in the queue. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTrackerTest {
    /**
     * Reads and writes private statics of AnalyticsTracker; a renamed field makes getDeclaredField
     * throw NoSuchFieldException.
     */
    private fun field(name: String) = AnalyticsTracker::class.java.getDeclaredField(name).apply { isAccessible = true }

    @Test fun startStatisticsCreatesTheEnginesAndDrainsTheQueue() {
        val app = RuntimeEnvironment.getApplication()
        // analytics test mode: AppsFlyer and myTracker stay off, nothing leaves the machine
        V4options::class.java.getDeclaredField("mCachedOptions").apply { isAccessible = true }.set(null, null)
        File(app.getExternalFilesDir(null), "v4.options").writeText("--gatest")
        val activity = Robolectric.buildActivity(GrymMobileActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        val main = shadowOf(Looper.getMainLooper())
        main.idle()
        // Marked as not created, so the next two sends go to mActionQueue instead of the engines.
        field("mAnalyticsCreated").set(null, false)
        AnalyticsTracker.sendEvent(app, "Search", "dgs_search", "{\"q\":\"cafe\"}")
        AnalyticsTracker.sendScreen(app, "MapScreen")
        main.idle()
        @Suppress("UNCHECKED_CAST")
        val queue = field("mActionQueue").get(null) as LinkedList<Runnable>
        // At least two, not exactly two: actions queued while the activity was set up may already
        // be there.
        assertTrue(queue.size >= 2)

        activity.startStatistics("vendor", "fb-user", "device", "7.9", "ru_RU", app.filesDir.path, "x86_64",
            "af-id", "phone", "", "", "", )
        // Engine creation may finish off the test thread, so poll for up to 10 s, idling the main
        // looper each round so posted work also runs.
        val deadline = System.currentTimeMillis() + 10_000
        while (field("mAnalyticsCreated").get(null) == false && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); main.idle()
        }
        assertEquals(true, field("mAnalyticsCreated").get(null))
        assertTrue(queue.isEmpty())
        assertNotNull(field("mFirebaseProvider").get(null))

        // an anonymized jurisdiction drops events instead of queueing them
        field("mAnalyticsCreated").set(null, false)
        Jurisdiction.setJurisdiction(app, true)
        AnalyticsTracker.sendEvent(app, "Search", "dgs_search", "{}")
        main.idle()
        assertTrue(queue.isEmpty())
        // Statics live on after this test, so jurisdiction, the created flag and test mode are put
        // back for later tests.
        Jurisdiction.setJurisdiction(app, false)
        field("mAnalyticsCreated").set(null, true)
        File(app.getExternalFilesDir(null), "v4.options").delete()
        V4options.forget()
    }
}
