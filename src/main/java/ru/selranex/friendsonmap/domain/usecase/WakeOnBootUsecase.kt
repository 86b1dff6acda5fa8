/*
 * Replays the last stored push command after a wakeup, but only when the feature is enabled, the
 * foreground location service is not already running and user info is present. A fast command
 * slower than 15 minutes is rejected. A fast command older than one day sends one location and
 * returns. Any other fast command starts the foreground service. A slow command schedules network
 * work, periodic work at the command's frequency and activity tracking, then starts the service,
 * while a stop command or no stored command does nothing.
 */
package ru.selranex.friendsonmap.domain.usecase

import android.content.Context
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import ru.selranex.dgismobile.DeviceState
import ru.selranex.friendsonmap.data.platform.ForegroundLocationService
import ru.selranex.friendsonmap.domain.entity.Command
import ru.selranex.friendsonmap.domain.repository.ICasinoService
import ru.selranex.friendsonmap.domain.repository.IFeatureConfig
import ru.selranex.friendsonmap.domain.repository.IForegroundServiceStarter
import ru.selranex.friendsonmap.domain.repository.IFriendsStateRepo
import ru.selranex.friendsonmap.domain.repository.ILocationInfoProvider
import ru.selranex.friendsonmap.domain.repository.INetworkTrigger
import ru.selranex.friendsonmap.domain.repository.IPeriodicJobRepo
import ru.selranex.friendsonmap.domain.repository.IUserActivityProvider
import ru.selranex.friendsonmap.domain.repository.StartInfo
import ru.selranex.logging.Log
import ru.selranex.qsdk.UserInfoProvider

class WakeOnBootUsecase(
    private val friendsState: IFriendsStateRepo,
    private val featureConfig: IFeatureConfig,
    private val networkTrigger: INetworkTrigger,
    private val periodicJobRepo: IPeriodicJobRepo,
    private val userInfoProvider: UserInfoProvider,
    private val foregroundServiceStarter: IForegroundServiceStarter,
    private val userActivityProvider: IUserActivityProvider,
    private val locationInfoProvider: ILocationInfoProvider,
    private val casinoService: ICasinoService,
    private val context: Context,
) {
    /**
     * Any Exception from the starter is logged instead of escaping handleWakeup, so the wakeup
     * handling ends quietly if the service cannot start; the second StartInfo field is always null
     * here.
     */
    private fun tryToLaunchService(pushId: String, reason: String) {
        try {
            foregroundServiceStarter.launchService(
                StartInfo(pushId, null, reason)
            )
        } catch (e: Exception) {
            Log.e(TAG, "start foreground service error: ${e.message}")
        }
    }

    suspend fun handleWakeup() {
        if (!featureConfig.enabled) {
            Log.i(TAG, "Ignore boot handle because feature is disabled")
            return
        }
        // Checked before reading the command: a running service is left to handle it, so this use
        // case never launches the service a second time.
        if (DeviceState.isServiceRunning(context, ForegroundLocationService::class.java)) {
            Log.i(TAG, "Exit, because foreground usecase will handle the command")
            return
        }

        if (!userInfoProvider.hasUserInfo) {
            Log.i(TAG, "No user info, interrupting boot processing")
            return
        }

        (friendsState.lastCommandFlow.value)?.also { command ->
            Log.i(TAG, "Process previous push message: $command")
            when (command.cmd) {
                Command.StartSendLocationFast -> {
                    // 15 * 60 * 1000L is 900000 ms, so a fast command with frequency 900000 or
                    // more is logged as invalid and nothing is sent or started.
                    if (command.frequency >= 15 * 60 * 1000L) {
                        Log.e(TAG, "Invalid frequency ${command.frequency} for fast cmd")
                        return
                    }

                    // Command age from its stored ts; for example a ts 25 hours ago gives 90000000
                    // ms, above the 86400000 ms of one day, so it is treated as outdated.
                    val diff = System.currentTimeMillis() - command.ts
                    if (diff > 1.days.inWholeMilliseconds) {
                        Log.i(TAG, "command outdated, just send location and ignore")
                        // runBlocking holds the calling thread until the launched send completes,
                        // which can take up to the 30 s location wait plus the send itself.
                        runBlocking {
                            launch {
                                val location = locationInfoProvider.getCurrentLocation(WAIT_FOR_LOCATION_TIMEOUT_MS)
                                casinoService.sendLocation(location, "system-launch", command.pushId, null, null)
                            }
                        }
                        return
                    }

                    tryToLaunchService(command.pushId, "system-launch")
                }

                Command.StartSendLocationSlow -> {
                    // The background work is scheduled before the service launch, so a launch
                    // failure, which is only logged, still leaves it in place.
                    networkTrigger.setupNetworkWork()
                    periodicJobRepo.setupPeriodicWork(command.frequency)
                    userActivityProvider.startTrackActivity()

                    Log.i(TAG, "Launch service to setup geofence")
                    tryToLaunchService(command.pushId, "system-launch")
                }

                Command.StopSendLocation -> {
                    // ignore
                }
            }
        }
    }

    private companion object {
        private const val TAG = "Grym/FriendsOnMap/WakeOnBootUsecase"
        /**
         * 30000 ms, the most the outdated-command path waits for a current location before
         * sending.
         */
        private const val WAIT_FOR_LOCATION_TIMEOUT_MS = 30L * 1000
    }
}
