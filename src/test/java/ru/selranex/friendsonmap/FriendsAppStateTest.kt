package ru.selranex.friendsonmap

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import ru.selranex.dgismobile.GrymMobileActivity
import ru.selranex.friendsonmap.domain.entity.Command
import ru.selranex.friendsonmap.domain.repository.IAppStateRepo
import ru.selranex.friendsonmap.domain.repository.IFriendsStateRepo
import ru.selranex.friendsonmap.domain.usecase.ProcessPushDataUsecase

/** The activity's lifecycle observer and push commands. */
@RunWith(RobolectricTestRunner::class)
class FriendsAppStateTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * LocalCasino is one server for the whole run, so each test starts by forgetting the requests
     * of earlier tests and restoring the 200 answer.
     */
    @Before fun setUp() = LocalCasino.reset()

    @Test fun activityStartSendsLaunchLocationToCasino() {
        enableFriendsOnMap(app)
        Robolectric.buildActivity(GrymMobileActivity::class.java).setup()
        // Lifecycle work posted to the main looper runs only when it is idled, so the launch send
        // starts here and not later.
        shadowOf(Looper.getMainLooper()).idle()

        // single() also fails if the start sent the launch location more than once.
        val sent = LocalCasino.infoRequests().single()
        assertEquals("token-1", sent.token)
        assertTrue(sent.body, sent.body.contains("\"reason\":\"launch\""))
        assertTrue(sent.body, sent.body.contains("\"appInstanceId\":\"instance-1\""))
        assertTrue(GlobalContext.get().get<IAppStateRepo>().isForeground)
    }

    @Test fun noLaunchSendWhenFeatureOffOrStopped() {
        enableFriendsOnMap(app, enabled = false)
        val controller = Robolectric.buildActivity(GrymMobileActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(GlobalContext.get().get<IAppStateRepo>().isForeground)

        // the last command is Stop: turning the feature on sends nothing
        GlobalContext.get().get<IFriendsStateRepo>().setLastCommand(
            ru.selranex.friendsonmap.data.PushParser.parseMessage("""{"command":"stop-sending-location","push_id":"p0"}"""))
        enableFriendsOnMap(app, enabled = true)
        controller.pause().stop()
        // Gives any send started on other threads time to reach the server before the count below.
        Thread.sleep(300)
        // Waits at most 200 ms for one request and returns whatever arrived, so 0 means nothing
        // was sent.
        assertEquals(0, LocalCasino.infoRequests(timeoutMs = 200).size)
    }

    @Test fun pushWhileTheAppIsStartedIsCarriedOutInTheForeground() {
        enableFriendsOnMap(app)
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        Robolectric.buildActivity(GrymMobileActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // Waits for the launch send before the reset; otherwise it could arrive afterwards and be
        // counted as the push's send.
        LocalCasino.infoRequests()     // the launch send
        LocalCasino.reset()

        GlobalContext.get().get<ProcessPushDataUsecase>().processPush(
            """{"ts":3000,"command":"start-sending-location-fast","frequency":5000,"push_id":"p3"}""", 2)
        // Lets the push handling on other threads get as far as waiting for a location before the
        // fix is handed over.
        Thread.sleep(300)
        deliverFix(55.75, 37.62)
        val sent = LocalCasino.infoRequests().single().body
        assertTrue(sent, sent.contains("\"reason\":\"push\",\"pushId\":\"p3\""))
    }

    @Test fun backgroundPushIsParsedAndStored() {
        enableFriendsOnMap(app)
        val useCase = GlobalContext.get().get<ProcessPushDataUsecase>()
        val state = GlobalContext.get().get<IFriendsStateRepo>()

        // priority normal on Android 12+: no service, the push is answered with an empty location
        useCase.processPush("""{"ts":2000,"command":"start-sending-location-fast","frequency":5000,"push_id":"p1"}""", 2)
        // A ts of 2000 becomes the newest command stored.
        assertEquals(Command.StartSendLocationFast, state.lastCommandFlow.value!!.cmd)
        val sent = LocalCasino.infoRequests().single().body
        assertTrue(sent, sent.contains("\"reason\":\"push\",\"pushId\":\"p1\",\"pushPriority\":2"))

        // an older command is neither stored nor acted on; a malformed one is stored as none
        LocalCasino.reset()
        // ts 1000 is older than the stored 2000, so p1 stays the last command and nothing is sent.
        useCase.processPush("""{"ts":1000,"command":"start-sending-location-fast","frequency":5000,"push_id":"p2"}""", 2)
        assertEquals("p1", state.lastCommandFlow.value!!.pushId)
        useCase.processPush("""{"command":"fly"}""", 1)
        // An unknown command clears the stored command to null rather than keeping p1.
        assertNull(state.lastCommandFlow.value)
        assertEquals(0, LocalCasino.infoRequests(timeoutMs = 300).size)
    }
}
