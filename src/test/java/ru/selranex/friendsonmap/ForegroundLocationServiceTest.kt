/*
 * Robolectric tests drive the foreground location service through the repositories held in Koin's
 * global context, so the tests and the service share the same instances. In the first test, a
 * stored last command plus a launch through the starter queue a START intent, which is fed to a
 * built service controller. Delivered fixes then show up as info requests, and STOP makes the
 * service stop itself and record tech events. The other tests cover the starter's
 * background-permission refusal with the system timeout, and the cell listener's handling of 5G
 * identities.
 */
package ru.selranex.friendsonmap

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellIdentityNrBuilder
import org.robolectric.shadows.CellInfoNrBuilder
import ru.selranex.friendsonmap.data.PushParser
import ru.selranex.friendsonmap.data.platform.ForegroundLocationService
import ru.selranex.friendsonmap.domain.entity.CellScanResult
import ru.selranex.friendsonmap.domain.repository.IBssTechEventsStorage
import ru.selranex.friendsonmap.domain.repository.ICellNetworksListener
import ru.selranex.friendsonmap.domain.repository.IForegroundServiceStarter
import ru.selranex.friendsonmap.domain.repository.IFriendsStateRepo
import ru.selranex.friendsonmap.domain.repository.StartInfo

/** The foreground location service, started as ForegroundServiceStarter starts it. */
@RunWith(RobolectricTestRunner::class)
class ForegroundLocationServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test: both location permissions are granted here, so a test that needs one
     * missing has to deny it afterwards.
     */
    @Before fun setUp() {
        LocalCasino.reset()
        enableFriendsOnMap(app)
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    /** The tech-event payloads stored so far, waiting up to 5 s for [expected]. */
    private fun storedPayloads(expected: List<String>): List<String> {
        // Taken from the global context, so this is the storage the service itself writes its
        // events to.
        val storage = GlobalContext.get().get<IBssTechEventsStorage>()
        var payloads = listOf<String>()
        // Polls 50 times at 100 ms, which bounds the wait at about 5 s. If the payloads never
        // arrive, the last read is returned anyway, so the caller's assertion message lists what
        // was actually stored.
        for (i in 0 until 50) {
            payloads = runBlocking { storage.getEvents().first() }.map { it.payload }
            if (payloads.containsAll(expected)) break
            Thread.sleep(100)
        }
        return payloads
    }

    /**
     * nextStartedService removes the intent from the queue, so a second call does not see the same
     * start again.
     */
    private fun startedServiceIntent(): Intent = shadowOf(app as Application).nextStartedService

    @Test fun startSendsFixesWithPushIdThenStopEnds() {
        // The last command has to be stored before the launch, because the service reads it on
        // start; the second test leaves it out on purpose.
        GlobalContext.get().get<IFriendsStateRepo>().setLastCommand(PushParser.parseMessage(
            """{"command":"start-sending-location-fast","frequency":5000,"push_id":"p1"}"""))
        // The StartInfo values come back in the first request body as reason "push", pushId "p1"
        // and pushPriority 1.
        GlobalContext.get().get<IForegroundServiceStarter>().launchService(StartInfo("p1", 1, "push"))
        val intent = startedServiceIntent()
        assertEquals("START", intent.action)

        // startCommand(0, 1) passes flags 0 and start id 1; the STOP command later uses start id
        // 2.
        val controller = Robolectric.buildService(ForegroundLocationService::class.java, intent).create().startCommand(0, 1)
        val notification = shadowOf(controller.get()).lastForegroundNotification
        assertNotNull(notification)
        assertEquals("FRIENDS FOREGROUND SERVICE CHANNEL", notification.channelId)

        Thread.sleep(300)
        deliverFix(55.75, 37.62)
        // single() also asserts that exactly one request was made for the first fix.
        val first = LocalCasino.infoRequests().single().body
        assertTrue(first, first.contains("\"lat\":55.75") && first.contains("\"reason\":\"push\",\"pushId\":\"p1\",\"pushPriority\":1"))
        deliverFix(55.76, 37.62)
        // Only the first fix carries the push context; the second is tagged "fg-service".
        assertTrue(LocalCasino.infoRequests(2)[1].body.contains("\"reason\":\"fg-service\""))

        controller.withIntent(Intent(app, ForegroundLocationService::class.java).setAction("STOP")).startCommand(0, 2)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        val payloads = storedPayloads(listOf("started", "stopped"))
        assertTrue(payloads.toString(), payloads.containsAll(listOf("started", "stopped")))
    }

    @Test fun starterRefusesWithoutBackgroundLocationAndTimeoutStopsService() {
        // This overrides the grant made in setUp.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        GlobalContext.get().get<IForegroundServiceStarter>().launchService(StartInfo("p1", 1, "push"))
        // peekNextStartedService does not consume the queue, and null means the starter never
        // started the service.
        assertNull(shadowOf(app as Application).peekNextStartedService())

        // no last command: the use case stops the service; the system's timeout stops it as well
        val controller = Robolectric.buildService(ForegroundLocationService::class.java,
            Intent(app, ForegroundLocationService::class.java).setAction("START")).create().startCommand(0, 1)
        // Simulates the system's foreground-service timeout for start id 1.
        controller.get().onTimeout(1)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        val payloads = storedPayloads(listOf("permission missing", "timeout"))
        assertTrue(payloads.toString(), payloads.containsAll(listOf("permission missing", "timeout")))
    }

    /** The cell scan that the sent fixes carry: a 5G cell keeps its whole 36-bit identity, and one of unknown identity is dropped. */
    @Test fun cellScanKeeps5gIdentitiesWhole() {
        // Builds an NR cell info with the given NCI and fixed MCC/MNC.
        fun nr(nci: Long) = CellInfoNrBuilder.newBuilder()
            .setCellIdentity(CellIdentityNrBuilder.newBuilder().setNci(nci).setMcc("250").setMnc("01").build()).build()
        // Long.MAX_VALUE is CellInfo.UNAVAILABLE_LONG, the platform's "unknown" NCI.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setCallbackCellInfos(listOf(nr(0x987654321L), nr(Long.MAX_VALUE)))
        var scan: CellScanResult? = null
        val listener = GlobalContext.get().get<ICellNetworksListener>()
        listener.start(60000) { scan = it }
        // The main looper is idled on each poll so that callbacks posted to it run.
        assertTrue(waitFor { shadowOf(Looper.getMainLooper()).idle(); scan != null })
        listener.stop()
        // 0x987654321 needs more than 32 bits, so any narrowing of the cell id to Int would change
        // it and fail this check.
        assertEquals(listOf(0x987654321L), scan!!.list.map { it.cellId })
    }
}
