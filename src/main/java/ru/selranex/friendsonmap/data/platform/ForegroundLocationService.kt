/*
 * Runs a foreground Android service that drives ForegroundServiceLocationUseCase from START and
 * STOP intents and records "started", "stopped" and "timeout" events in IBssTechEventsStorage.
 * onStartCommand puts the service in the foreground with a notification and reads an optional
 * StartInfo extra. It then dispatches on the action: START launches the use case in a coroutine,
 * replacing any earlier run, and STOP goes to stopService. stopService is also reached from a
 * timeout and from the use case's own callback; it removes the notification and calls stopSelf.
 * onDestroy cancels the running use-case job, and dependencies come from Koin.
 */
package ru.selranex.friendsonmap.data.platform

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import java.util.UUID
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.selranex.friendsonmap.domain.entity.BssTechEvent
import ru.selranex.friendsonmap.domain.repository.IBssTechEventsStorage
import ru.selranex.friendsonmap.domain.repository.StartInfo
import ru.selranex.friendsonmap.domain.usecase.ForegroundServiceLocationUseCase
import ru.selranex.logging.Log

internal class ForegroundLocationService : Service(), KoinComponent {
    /**
     * Handle to the current use-case coroutine, kept so that a new START or onDestroy can cancel
     * the previous run.
     */
    private var usecaseJob: Job? = null

    /**
     * SupervisorJob keeps one failing child, such as an event write or a use-case run, from
     * cancelling the scope, so later launches still work.
     */
    private val job: CompletableJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + job)

    private val useCase: ForegroundServiceLocationUseCase by inject()
    private val techEventsStorage: IBssTechEventsStorage by inject()

    /**
     * Fire-and-forget: the write runs on the Default dispatcher, uses a random UUID as both the
     * storage key and the event id, and nothing waits for it to finish.
     */
    private fun sendBssEvent(payload: String) {
        scope.launch {
            val event = BssTechEvent(
                id = UUID.randomUUID(),
                eventType = IBssTechEventsStorage.EventType.ForegroundLocationService,
                payload = payload
            )
            techEventsStorage.addEvent(event.id, event)
        }
    }

    private fun startWork(info: StartInfo) {
        Log.d(TAG, "startService")
        try {
            // Cancelling before relaunching means two START intents never leave two use-case runs
            // going at once.
            usecaseJob?.cancel()
            usecaseJob = scope.launch {
                try {
                    // The use case gets stopService as a callback, so it can end the whole service
                    // when its work is done.
                    useCase.process(info) { stopService() }
                } catch (e: Exception) {
                    Log.e(TAG, "exception in foreground usecase, what: ${e.message}")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "exception in foreground usecase, what: ${e.message}")
        }
    }

    private fun stopService() {
        Log.d(TAG, "stopService")
        try {
            Log.i(TAG, "try to stopSelf")
            // From API 24, STOP_FOREGROUND_REMOVE leaves the foreground state and removes the
            // notification. Older versions hide it through ServiceNotification, using the id that
            // was passed to startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(STOP_FOREGROUND_REMOVE)
            } else {
                ServiceNotification.hideNotification(this@ForegroundLocationService, serviceNotificationId)
            }
            runBlocking {
                sendBssEvent("stopped")
            }
            stopSelf()
        } catch (e: Exception) {
            // Failures are logged as a warning and not rethrown, so a STOP reaching a service that
            // never started doesn't crash.
            Log.w(TAG, "Service stopped without being started: ${e.message}")
        }
    }

    inline fun <reified T : java.io.Serializable> Intent.getSerializable(key: String): T? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getSerializableExtra(key, T::class.java)
        } else {
            @Suppress("DEPRECATION") getSerializableExtra(key) as? T
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "Service has been created")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "try to cancel job")
        usecaseJob?.cancel()
        Log.i(TAG, "Service has been destroyed")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        Log.i(TAG, "onStartService with intent: $intent")
        try {
            // This runs on every start command before the intent is read, so the service enters
            // the foreground even for STOP or an unknown action.
            startForeground(serviceNotificationId, ServiceNotification.createNotification(this@ForegroundLocationService))
            sendBssEvent("started")
        } catch (e: Exception) {
            Log.e(TAG, "Can't start foreground service: ${e.message}")
        }

        intent?.let {
            // If the extra is missing or isn't a StartInfo, a default StartInfo() is used. On API
            // 33 and later the typed getSerializableExtra is used.
            val startInfo =
                if (it.hasExtra("initial_argument")) (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getSerializableExtra(
                    "initial_argument", StartInfo::class.java
                ) as StartInfo? else intent.getSerializableExtra("initial_argument") as? StartInfo) ?: StartInfo()
                else StartInfo()
            val action = it.action
            Log.i(TAG, "Intent with action $action, startInfo:$startInfo self: $this")
            // A null action, like a null intent, does nothing beyond the foreground promotion
            // above.
            if (action != null) {
                when (action) {
                    "START" -> startWork(startInfo)
                    "STOP" -> stopService()
                    else -> {
                        Log.e(TAG, "Undefined Action")
                    }
                }
            }
        }
        // START_NOT_STICKY: if the system kills the process, the service is not recreated with a
        // null intent.
        return START_NOT_STICKY
    }

    /**
     * This overload stops the service and then records a "timeout" event; the two-argument
     * overload below stops without recording one.
     */
    override fun onTimeout(startId: Int) {
        super.onTimeout(startId)
        Log.w(TAG, "Service has been stopped by timeout")
        stopService()
        sendBssEvent("timeout")
    }

    override fun onTimeout(startId: Int, fgsType: Int) {
        Log.w(TAG, "Friends location service timeout, startId=$startId, fgsType=$fgsType")
        stopService()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object {
        private const val TAG =        "Grym/FriendsOnMap/ForegroundLocationService"
        /**
         * startForeground and hideNotification both use this id, so they refer to the same
         * notification.
         */
        private const val serviceNotificationId = 1
    }
}
