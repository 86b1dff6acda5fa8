/*
 * Handles a friends-location push while the app is in the background: it parses the message into a
 * PushCommand, attaches the delivery priority, records it as the last command and then switches
 * location tracking to stopped, fast or slow mode. The last command in friendsState is shared
 * state that is read before parsing and written afterwards. Processing stops early when the
 * feature is off, when the app is foreground, when there is no user info, when the command cannot
 * be parsed or when it is older than the previous one. Fast mode relies on the foreground location
 * service, while slow mode relies on network, periodic and activity triggers.
 */
package ru.selranex.friendsonmap.domain.usecase

import android.content.Context
import android.os.Build
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import ru.selranex.dgismobile.DeviceState
import ru.selranex.friendsonmap.data.PushParser
import ru.selranex.friendsonmap.data.platform.ForegroundLocationService
import ru.selranex.friendsonmap.domain.entity.Command
import ru.selranex.friendsonmap.domain.entity.LocationInfo
import ru.selranex.friendsonmap.domain.entity.PushCommand
import ru.selranex.friendsonmap.domain.entity.PushPriority
import ru.selranex.friendsonmap.domain.repository.IAppStateRepo
import ru.selranex.friendsonmap.domain.repository.ICasinoService
import ru.selranex.friendsonmap.domain.repository.IEnvironmentInfoProvider
import ru.selranex.friendsonmap.domain.repository.IFeatureConfig
import ru.selranex.friendsonmap.domain.repository.IForegroundServiceStarter
import ru.selranex.friendsonmap.domain.repository.IFriendsStateRepo
import ru.selranex.friendsonmap.domain.repository.IGeofenceRepository
import ru.selranex.friendsonmap.domain.repository.ILocationInfoProvider
import ru.selranex.friendsonmap.domain.repository.INetworkTrigger
import ru.selranex.friendsonmap.domain.repository.IPeriodicJobRepo
import ru.selranex.friendsonmap.domain.repository.IUserActivityProvider
import ru.selranex.friendsonmap.domain.repository.StartInfo
import ru.selranex.logging.Log
import ru.selranex.qsdk.UserInfoProvider

class ProcessPushDataUsecase(
    private val friendsState: IFriendsStateRepo,
    private val userInfoProvider : UserInfoProvider,
    private val appState: IAppStateRepo,
    private val foregroundServiceStarter: IForegroundServiceStarter,
    private val geofenceRepo: IGeofenceRepository,

    private val userActivityProvider: IUserActivityProvider,
    private val networkTrigger: INetworkTrigger,
    private val locationInfoProvider: ILocationInfoProvider,
    private val casinoService: ICasinoService,
    private val featureConfig: IFeatureConfig,
    private val periodicJobRepo: IPeriodicJobRepo,
    private val environmentInfoProvider: IEnvironmentInfoProvider,
    private val context: Context
) {
    companion object {
        private const val TAG = "Grym/FriendsOnMap/FriendsPushUsecase"
    }

    /**
     * Launches the foreground service for a high-priority push, or for any priority below Android
     * 12 (API 31). Otherwise it sends an empty LocationInfo tagged with the push id and priority
     * value. For example, a normal-priority push on Android 12 takes the empty-send branch, while
     * the same push on Android 11 starts the service.
     */
    private fun tryToLaunchService(pushId: String, requestReason: String, pushPriority: PushPriority) {
        // На Android 12+ сервис запускается только при высоком приоритете пуша
        val allowAnyPriority = pushPriority == PushPriority.PRIORITY_HIGH
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.S
        if (allowAnyPriority) {
            foregroundServiceStarter.launchService(StartInfo(pushId, pushPriority.value, requestReason))
        } else {
            Log.i(TAG, "Incorrect priority, just send empty LocationInfo")
            // Иначе отправляем без локации
            runBlocking {
                launch {
                    val info = LocationInfo()
                    casinoService.sendLocation(info, requestReason, pushId, null, pushPriority.value)
                }
            }
        }
    }

    fun processPush(message: String, priority: Int) {
        if (!featureConfig.enabled) {
            Log.i(TAG, "Ignore push command because feature is disabled")
            return
        }

        // The previous timestamp must be read before setLastCommand overwrites it, or the age
        // check below would compare the command with itself. With no previous command it is 0, so
        // any command passes.
        val previousCommand = friendsState.lastCommandFlow.value
        val previousPushTs = previousCommand?.ts ?: 0L
        Log.i(TAG, "push message: $message, priority: $priority")
        val command: PushCommand? = try {
            PushParser.parseMessage(message)
        } catch (e: Exception) {
            Log.e(TAG, "can't parse push message:  $message", e)
            null
        }?.apply {
            // A priority value that getByValue rejects is kept as PRIORITY_UNKNOWN instead of
            // discarding the command. On Android 12+ that blocks the service launch.
            pushPriority = try {
                PushPriority.getByValue(priority)
            } catch (e: Exception) {
                PushPriority.PRIORITY_UNKNOWN
            }
        }

        // Stored even when null and even when the app is foreground, unless older than the
        // previous command, so the foreground handler and the next push see the latest command.
        if (command == null || command.ts >= previousPushTs) {
            friendsState.setLastCommand(command)
        }

        // есть открытое приложение, обработкой пуша в таком случае занимается другой usecase
        if (appState.isForeground) {
            Log.i(TAG, "Exit, because foreground usecase will handle the command")
            return
        }
        if (!userInfoProvider.hasUserInfo){
            Log.i(TAG, "No user info, interrupting push processing")
            return
        }

        if (command == null) {
            Log.e(TAG, "Friends command is null")
            return
        }

        // Only strictly older commands are dropped. With a previous ts of 1000, a command with ts
        // 1000 is processed and one with ts 999 is ignored.
        if (previousPushTs > command.ts) {

            Log.i(TAG, "command outdated, just ignore")
            return
        }
        Log.i(TAG, "process push command: ${command.cmd}")

        when (command.cmd) {
            // Tears down every tracking mechanism used by both the fast and slow modes, including
            // the running service.
            Command.StopSendLocation -> {
                Log.i(TAG, "remove geofence, stop fg-service")

                locationInfoProvider.stop()
                foregroundServiceStarter.forceStopService()
                geofenceRepo.removeAllPoints()
                networkTrigger.cancelNetworkWork()
                userActivityProvider.stopTrackActivity()
                periodicJobRepo.cancelPeriodicWork()
            }
            Command.StartSendLocationFast -> {
                // 15 * 60_000 is 900000 ms, or 15 minutes. A fast command at or above that
                // interval is rejected. The slow-mode triggers are still cleared, and the service
                // is never started.
                if (command.frequency >= 15 * 60_000L) {
                    Log.e(TAG,"Invalid frequency ${command.frequency} for fast cmd")
                    geofenceRepo.removeAllPoints()
                    userActivityProvider.stopTrackActivity()
                    networkTrigger.cancelNetworkWork()
                    return
                }

                if (DeviceState.isServiceRunning(context, ForegroundLocationService::class.java)) {
                    // Adjusts the environment scan of the running service. A null interval stops
                    // an active scan, a non-null interval (re)starts the scan with it, and a null
                    // interval with an inactive provider leaves things unchanged.
                    when {
                        command.envUpdateInterval == null && environmentInfoProvider.active() -> {
                            environmentInfoProvider.stopScan()
                        }
                        command.envUpdateInterval != null -> {
                            environmentInfoProvider.startScan(command.envUpdateInterval)
                        }
                    }
                    Log.i(TAG,"ForegroundService already started, only send push id")
                    // сервис уже запущен: отправляем текущую локацию вместе с идентификатором пуша
                    runBlocking {
                        launch {
                            // Sends a fresh location with the push id so this push is answered
                            // even though the service is not started again.
                            val info = locationInfoProvider.getCurrentLocation(3000)
                            casinoService.sendLocation(info, "push", command.pushId, null, command.pushPriority.value)
                        }
                    }

                } else {
                    // The service replaces the slow-mode triggers, so geofences, activity tracking
                    // and network work are cleared. This happens even when the priority rule
                    // prevents the service from starting.
                    tryToLaunchService(command.pushId, "push", command.pushPriority)
                    geofenceRepo.removeAllPoints()
                    userActivityProvider.stopTrackActivity()
                    networkTrigger.cancelNetworkWork()
                }
            }
            // Slow mode schedules network work and periodic work at command.frequency and starts
            // activity tracking. It then tries to launch the service, which is subject to the same
            // priority rule.
            Command.StartSendLocationSlow -> {
                networkTrigger.setupNetworkWork()
                periodicJobRepo.setupPeriodicWork(command.frequency)
                userActivityProvider.startTrackActivity()

                Log.i(TAG, "Launch service to setup geofence")
                tryToLaunchService(command.pushId, "push", command.pushPriority)
            }
        }
    }
}
