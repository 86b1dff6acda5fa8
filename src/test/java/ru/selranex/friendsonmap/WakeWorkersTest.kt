package ru.selranex.friendsonmap

import android.Manifest
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.UUID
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
import ru.selranex.friendsonmap.data.platform.NetworkAvailableWorker
import ru.selranex.friendsonmap.data.platform.OneWakeUpWorker
import ru.selranex.friendsonmap.data.platform.PeriodicWakeUpWorker
import ru.selranex.friendsonmap.domain.repository.IFriendsStateRepo

/** The friends workers, made and run as WorkManager makes and runs them with the app's configuration. */
@RunWith(RobolectricTestRunner::class)
class WakeWorkersTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        LocalCasino.reset()
        enableFriendsOnMap(app)
    }

    private fun runWorker(workerClass: Class<*>): ListenableWorker.Result {
        val config = (app as Configuration.Provider).workManagerConfiguration
        // Built the way WorkManager builds them: a fresh id, empty input and run attempt 0. The
        // progress and foreground updaters throw, so a worker that uses either fails the test.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, listOf(), WorkerParameters.RuntimeExtras(), 0, 0,
            config.executor, config.workerCoroutineContext, WorkManagerTaskExecutor(config.taskExecutor),
            config.workerFactory,
            { _, _, _ -> error("no progress expected") },
            { _, _, _ -> error("no foreground expected") })
        // the app's factory (PhotoUploadWorkerFactory) makes none of these; WorkManager then falls
        // back to making the class by reflection
        val worker = config.workerFactory.createWorkerWithDefaultFallback(app, workerClass.name, params)!!
        // Checks that the fallback made the asked-for class and not some other worker.
        assertEquals(workerClass, worker.javaClass)
        // Blocks until the worker's future completes.
        return worker.startWork().get()
    }

    private fun lastCommand(json: String) =
        GlobalContext.get().get<IFriendsStateRepo>().setLastCommand(PushParser.parseMessage(json))

    @Test fun periodicWorkerSendsSchedulerLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        assertEquals(ListenableWorker.Result.success(), runWorker(PeriodicWakeUpWorker::class.java))
        assertTrue(LocalCasino.infoRequests().single().body.contains("\"reason\":\"scheduler\""))

        // without background location the periodic job sends nothing
        LocalCasino.reset()
        // The same worker again, now without background location; only the absence of a send is
        // checked.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        runWorker(PeriodicWakeUpWorker::class.java)
        assertEquals(0, LocalCasino.infoRequests(timeoutMs = 500).size)
    }

    @Test fun networkWorkersFollowTheLastCommand() {
        lastCommand("""{"command":"start-sending-location-slow","frequency":1800000,"push_id":"p1"}""")
        runWorker(OneWakeUpWorker::class.java)
        runWorker(NetworkAvailableWorker::class.java)
        // The two workers' sends may arrive in either order, so their reasons are compared as a
        // set.
        val reasons = LocalCasino.infoRequests(2).map { Regex("\"reason\":\"([a-z-]+)\"").find(it.body)!!.groupValues[1] }
        assertEquals(setOf("network-changed", "network-available"), reasons.toSet())

        // fast: no network-change send; stop: no network-available send either
        LocalCasino.reset()
        lastCommand("""{"command":"start-sending-location-fast","frequency":5000,"push_id":"p2"}""")
        // Under a fast command the network-change worker sends nothing.
        runWorker(OneWakeUpWorker::class.java)
        lastCommand("""{"command":"stop-sending-location","push_id":"p3"}""")
        runWorker(NetworkAvailableWorker::class.java)
        // One zero count covers both workers.
        assertEquals(0, LocalCasino.infoRequests(timeoutMs = 500).size)
    }
}
