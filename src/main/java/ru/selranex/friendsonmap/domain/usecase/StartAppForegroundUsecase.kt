/*
 * Switches location reporting between three modes driven by commands, and reacts to app start, app
 * stop and feature or user changes. processCommand first stops the foreground service, then sets
 * up geofence, network trigger, periodic job, activity tracking and environment scan for the
 * command. Only the Fast command starts a coroutine that collects location updates and sends each
 * valid one, through the core websocket bridge when one exists and otherwise through casino.
 * handleAppStart stores the last command's push id in oldPushId, and startSendLocation compares
 * against it so that a repeated push id is not reported as a new push. handleAppStop hands
 * tracking to the foreground service when the last command was Fast.
 */
package ru.selranex.friendsonmap.domain.usecase

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.selranex.friendsonmap.data.platform.FriendOnTheWayNotificationManagerImpl
import ru.selranex.friendsonmap.data.platform.ServiceNotification
import ru.selranex.friendsonmap.domain.entity.Command
import ru.selranex.friendsonmap.domain.entity.GeofenceRadiusGenerator
import ru.selranex.friendsonmap.domain.entity.PushCommand
import ru.selranex.friendsonmap.domain.entity.SourceUsecase
import ru.selranex.friendsonmap.domain.repository.ICasinoService
import ru.selranex.friendsonmap.domain.repository.ICoreLocationInfoProvider
import ru.selranex.friendsonmap.domain.repository.ICoreWsBridgeRepo
import ru.selranex.friendsonmap.domain.repository.IEnvironmentInfoProvider
import ru.selranex.friendsonmap.domain.repository.IFeatureConfig
import ru.selranex.friendsonmap.domain.repository.IForegroundServiceStarter
import ru.selranex.friendsonmap.domain.repository.IFriendsStateRepo
import ru.selranex.friendsonmap.domain.repository.IGeofenceRepository
import ru.selranex.friendsonmap.domain.repository.ILocationInfoProvider
import ru.selranex.friendsonmap.domain.repository.INetworkTrigger
import ru.selranex.friendsonmap.domain.repository.IPeriodicJobRepo
import ru.selranex.friendsonmap.domain.repository.IUserActivityProvider
import ru.selranex.logging.Log
import ru.selranex.qsdk.UserInfoProvider

class StartAppForegroundUsecase(
    private val friendsState: IFriendsStateRepo,
    private val userInfoProvider: UserInfoProvider,
    private val casino: ICasinoService,
    private val geofenceRepo: IGeofenceRepository,
    private val networkTrigger: INetworkTrigger,
    private val locationInfoProvider: ILocationInfoProvider,
    private val coreLocationInfoProvider: ICoreLocationInfoProvider,
    private val serviceStarter: IForegroundServiceStarter,
    private val featureConfig: IFeatureConfig,
    private val userActivityProvider: IUserActivityProvider,
    private val periodicJobRepo: IPeriodicJobRepo,
    private val coreWsBridgeRepo: ICoreWsBridgeRepo,
    private val environmentInfoProvider: IEnvironmentInfoProvider,
) {
    companion object {
        private const val TAG = "Grym/FriendsOnMap/StartAppUsecase"
        /**
         * Bounds the one-off location fetch in the Slow branch; handleFeatureOrUserStatusChanged
         * uses its own 10 000 ms wait.
         */
        private const val WAIT_FOR_LOCATION_TIMEOUT_MS = 4_000L
    }

    /**
     * Holds the current collecting job; startSendLocation cancels the previous one through
     * stopSendingLocation before storing a new one.
     */
    private var sendingJob: Job? = null
    /**
     * Reused for every sending job: cancelling a job leaves the scope usable for the next launch.
     */
    private var sendingScope = CoroutineScope(Dispatchers.Default)
    /**
     * Written only by handleAppStart, so it keeps its old value, or null, when that method returns
     * early or is never called.
     */
    private var oldPushId: String? = null

    fun handleAppStart() {
        if (!userInfoProvider.hasUserInfo) {
            Log.w(TAG, "don't have user info")
            return
        }

        val lastCommand = friendsState.lastCommandFlow.value
        val lastCommandName = lastCommand?.cmd?.name
        Log.i(TAG, "app start, with last command: $lastCommandName")
        // Kept so that a command replayed with the same pushId after a restart is sent as an
        // update rather than as a fresh push.
        oldPushId = lastCommand?.pushId
    }

    fun processCommand(pushCommand: PushCommand) {
        // Runs for every command, so the service does not keep running next to the mode set up
        // below; handleAppStop may launch it again.
        serviceStarter.stopService()
        when (pushCommand.cmd) {
            Command.StartSendLocationFast -> {
                Log.i(TAG, "remove geofence, start sending fast")
                // Fast mode drops all background mechanisms and streams locations from the app at
                // the command's frequency.
                geofenceRepo.removeAllPoints()
                networkTrigger.cancelNetworkWork()
                periodicJobRepo.cancelPeriodicWork()
                userActivityProvider.startTrackActivity()
                environmentInfoProvider.stopScan()
                startSendLocation(
                    pushPriority = pushCommand.pushPriority?.value,
                    intervalMs = pushCommand.frequency,
                    pushId = pushCommand.pushId
                )
            }

            Command.StartSendLocationSlow -> {
                Log.i(TAG, "setup geofence, start sending slow")
                networkTrigger.setupNetworkWork()
                periodicJobRepo.setupPeriodicWork(pushCommand.frequency)
                userActivityProvider.stopTrackActivity()
                environmentInfoProvider.stopScan()
                // This scope is not sendingScope, so stopSendingLocation does not cancel it; an
                // invalid fix leaves no geofence and is not retried.
                CoroutineScope(Dispatchers.Default).launch {
                    val loc = locationInfoProvider.getCurrentLocation(WAIT_FOR_LOCATION_TIMEOUT_MS)
                    if (loc.isValid()) {
                        geofenceRepo.setupGeofence(
                            loc,
                            GeofenceRadiusGenerator.createRadiusList(pushCommand.radius, SourceUsecase.StartAppForegroundUsecase)
                        )
                    }
                }
            }

            Command.StopSendLocation -> {
                Log.i(TAG, "remove geofence, stop sending")
                geofenceRepo.removeAllPoints()
                networkTrigger.cancelNetworkWork()
                periodicJobRepo.cancelPeriodicWork()
                userActivityProvider.stopTrackActivity()
                // Also stops the environment scan and the location provider, because
                // stopSendingLocation does both.
                stopSendingLocation()
            }
        }
    }

    suspend fun handleFeatureOrUserStatusChanged(context: Context) {
        val lastCommand = friendsState.lastCommandFlow.value
        // Example: user present, feature on, no stored command gives false, so one location is
        // sent with wakeup reason "launch".
        val isDisable = !userInfoProvider.hasUserInfo ||
                !featureConfig.enabled ||
                lastCommand?.cmd == Command.StopSendLocation
        if (!isDisable) {
            casino.sendLocation(
                locationInfo = locationInfoProvider.getCurrentLocation(10_000L),
                wakeupReason = "launch"
            )
        } else if (!userInfoProvider.hasUserInfo) {
            // Notifications are cleared only when user info is missing; a disabled feature or a
            // Stop command leaves them in place.
            ServiceNotification.clearNotifications(context)
            FriendOnTheWayNotificationManagerImpl.clearNotifications(context)
        }
    }

    fun handleAppStop() {
        // With the feature off, an already running sending job is left as it is; disableFeature is
        // what stops it.
        if (!featureConfig.enabled) return

        Log.i(TAG, "App is going background, stop sending location and check cmd")
        stopSendingLocation()
        val lastCmd = friendsState.lastCommandFlow.value
        // Only Fast is handed to the service; Slow relies on the geofence and the periodic and
        // network work set up earlier.
        if (lastCmd?.cmd == Command.StartSendLocationFast) {
            Log.i(TAG, "cmd = Fast, stop self and start service")
            serviceStarter.launchService()
            userActivityProvider.startTrackActivity()
        } else {
            Log.i(TAG, "cmd ${friendsState.lastCommandFlow.value?.cmd}, do nothing")
        }
    }


    /**
     * Unlike the Stop command, this also cancels the availability trigger, but it leaves the
     * periodic work scheduled.
     */
    fun disableFeature() {
        userActivityProvider.stopTrackActivity()
        networkTrigger.cancelNetworkWork()
        networkTrigger.cancelAvailableTrigger()
        geofenceRepo.removeAllPoints()
        stopSendingLocation()
    }

    private fun startSendLocation(
        intervalMs: Long,
        pushId: String = "",
        setupGeofence: Boolean = false,
        radius: Float = 0f,
        pushPriority: Int? = null,
    ) {
        // Example: oldPushId "a" with pushId "a" gives "" and null priority, so every fix goes out
        // as "update"; pushId "b" sends the first fix as "push" by "b" with its priority.
        var pushIdTmp = if (pushId != oldPushId) pushId else ""
        var pushPriorityTmp = if (pushId == oldPushId) null else pushPriority
        // When true, the geofence is set from the first valid fix only, with radii built from
        // radius.
        var setupGeofenceTmp = setupGeofence
        stopSendingLocation()
        // The Tmp variables are captured by this coroutine and changed inside the collector, so
        // each new job starts again from the values computed above.
        sendingJob = sendingScope.launch {
            locationInfoProvider.start(intervalMs)
            locationInfoProvider.locationInfoFlow.collect { locInfo ->
                if (!locInfo.isValid()) {
                    Log.w(TAG, "Invalid location")
                    return@collect
                }
                val coreLocationInfo = coreLocationInfoProvider.lastNaviLocationInfo
                val bridge = coreWsBridgeRepo.coreWsBridge
                // On the bridge path the push id is never sent, the priority is passed with every
                // message because it is never cleared here, and nothing is sent when
                // prepareInfoRequest returns null.
                if (bridge != null) {
                    casino.prepareInfoRequest(
                        locationInfo = locInfo,
                        wakeupReason = "foreground",
                        pushedBy = "",
                        coreLocationInfo = coreLocationInfo,
                        pushPriority = pushPriorityTmp
                    )?.let { bridge.sendInfoRequest(it) }
                } else {
                    // True only for the first valid fix after a new push id; the lines below clear
                    // it, so later fixes take the update branch.
                    if (pushIdTmp.isNotEmpty()) {
                        casino.sendLocation(
                            locationInfo = locInfo,
                            wakeupReason = "push",
                            pushedBy = pushIdTmp,
                            coreLocationInfo = coreLocationInfo,
                            pushPriority = pushPriorityTmp
                        )
                        // после первого сообщения с pushId - больше его не посылаем
                        pushIdTmp = ""
                        // Priority goes with the push message only, never with the updates that
                        // follow.
                        pushPriorityTmp = null
                    } else {
                        casino.sendLocation(
                            locationInfo = locInfo,
                            wakeupReason = "update",
                            pushedBy = null,
                            coreLocationInfo = coreLocationInfo
                        )
                    }
                }
                // Runs after sending on both paths, so the geofence is based on a fix that was
                // already reported.
                if (setupGeofenceTmp) {
                    geofenceRepo.setupGeofence(
                        locInfo,
                        GeofenceRadiusGenerator.createRadiusList(radius, SourceUsecase.StartAppForegroundUsecase)
                    )
                    // разовый добавленный геофенс
                    setupGeofenceTmp = false
                }
            }
        }
    }

    /**
     * Can be called with no running job, because a null sendingJob skips the cancel; the provider
     * and the scan are stopped either way.
     */
    private fun stopSendingLocation() {
        Log.i(TAG, "stop sending location")
        locationInfoProvider.stop()
        environmentInfoProvider.stopScan()
        sendingJob?.cancel()
    }
}
