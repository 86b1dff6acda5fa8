package ru.selranex.friendsonmap

import android.Manifest
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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
import ru.selranex.friendsonmap.data.platform.BssTechEventsWrapper
import ru.selranex.friendsonmap.data.platform.LocationInfoProviderImpl
import ru.selranex.friendsonmap.data.platform.WsLocationPushWrapper
import ru.selranex.friendsonmap.domain.entity.BssTechEvent
import ru.selranex.friendsonmap.domain.repository.IBssTechEventsStorage
import ru.selranex.friendsonmap.domain.repository.ILocationInfoProvider
import v4android.NativeJournal

/** The core's WebSocket location bridge and its tech-event sink. */
@RunWith(RobolectricTestRunner::class)
class CoreBridgesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        LocalCasino.reset()
        NativeJournal.clear()
        enableFriendsOnMap(app)
    }

    @Test fun wsPushStartsSendingFixesToTheCore() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // 42 is the core handle, echoed as the first argument of infoRequestReceived.
        val wrapper = WsLocationPushWrapper(42L)
        wrapper.sendPush("""{"command":"start-sending-location-fast","frequency":5000,"push_id":"ws1"}""")

        // Play services hands the provider a fix
        val provider = GlobalContext.get().get<ILocationInfoProvider>() as LocationInfoProviderImpl
        // The callback sits behind a Kotlin lazy delegate, so the field is
        // locationCallback$delegate. Reading value creates the callback if it does not exist yet.
        val callback = (LocationInfoProviderImpl::class.java.getDeclaredField("locationCallback\$delegate")
            .apply { isAccessible = true }.get(provider) as Lazy<*>).value as LocationCallback
        // Lets the start command set up location updates before the fix arrives.
        Thread.sleep(300)
        callback.onLocationResult(LocationResult.create(listOf(Location("fused").apply { latitude = 55.75; longitude = 37.62 })))

        assertTrue(waitFor { NativeJournal.calls().any { it.startsWith("WsLocationPushWrapper.infoRequestReceived(42, {") && it.contains("\"lat\":55.75") && it.contains("\"reason\":\"foreground\"") } })
        // The fix goes to the core, not as an HTTP info request.
        assertTrue(LocalCasino.infoRequests(timeoutMs = 300).isEmpty())

        // once the core object is gone nothing more reaches it
        wrapper.cppDestroyed()
        NativeJournal.clear()
        // After cppDestroyed, even a direct emit reaches no native call.
        wrapper.emitInfoRequest("{}")
        assertTrue(NativeJournal.calls().toString(), NativeJournal.calls().none { it.contains("infoRequestReceived") })
    }

    @Test fun storedTechEventsGoToTheCoreWhileActivityIsResumed() {
        Robolectric.buildActivity(GrymMobileActivity::class.java).setup()
        val storage = GlobalContext.get().get<IBssTechEventsStorage>()
        // The last two constructor arguments, 0 and 5, appear at the end of the native call.
        val event = BssTechEvent(UUID.randomUUID(), IBssTechEventsStorage.EventType.ForegroundLocationService, "started", 0, 5L)
        runBlocking { storage.addEvent(event.id, event) }

        val wrapper = BssTechEventsWrapper(7L)
        wrapper.doStartupOperations()
        assertTrue(waitFor {
            shadowOf(Looper.getMainLooper()).idle()
            NativeJournal.calls().contains("BssTechEventsWrapper.sendBssTechEvent(7, ForegroundLocationService, started, 0, 5)")
        })
        // An event sent to the core is removed from storage.
        assertTrue(waitFor { shadowOf(Looper.getMainLooper()).idle(); runBlocking { storage.getEvents().first() }.none { it.id == event.id } })
        // the core's object goes: events stay stored from then on
        wrapper.cppDestroyed()
        // stored from another thread: the storage's collector runs on the main thread
        val added = java.util.concurrent.atomic.AtomicBoolean()
        Thread { runBlocking { storage.addEvent(event.id, event) }; added.set(true) }.start()
        // Idling the main looper lets the collector run, so addEvent on the other thread can
        // complete.
        assertTrue(waitFor { shadowOf(Looper.getMainLooper()).idle(); added.get() })
        assertTrue(runBlocking { storage.getEvents().first() }.any { it.id == event.id })
    }
}
