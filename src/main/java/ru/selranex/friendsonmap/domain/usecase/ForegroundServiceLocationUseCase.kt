package ru.selranex.friendsonmap.domain.usecase

import ru.selranex.friendsonmap.domain.entity.Command
import ru.selranex.friendsonmap.domain.entity.GeofenceRadiusGenerator
import ru.selranex.friendsonmap.domain.entity.SourceUsecase
import ru.selranex.friendsonmap.domain.repository.ICasinoService
import ru.selranex.friendsonmap.domain.repository.IEnvironmentInfoProvider
import ru.selranex.friendsonmap.domain.repository.IFriendsStateRepo
import ru.selranex.friendsonmap.domain.repository.IGeofenceRepository
import ru.selranex.friendsonmap.domain.repository.ILocationInfoProvider
import ru.selranex.friendsonmap.domain.repository.INetworkTrigger
import ru.selranex.friendsonmap.domain.repository.StartInfo
import ru.selranex.logging.Log

class ForegroundServiceLocationUseCase(
    private val casinoService: ICasinoService,
    private val locationInfoProvider: ILocationInfoProvider,
    private val geofenceRepo: IGeofenceRepository,
    private val friendsOnMapState: IFriendsStateRepo,
    private val networkTrigger: INetworkTrigger,
    private val environmentInfoProvider: IEnvironmentInfoProvider
) {

    companion object {
        private const val TAG = "Grym/FriendsOnMap/FGServiceUseCase"
    }

    suspend fun process(
        startInfo: StartInfo,
        stopper: () -> Unit
    ) {
        // Falls back to "fg-service" when the original reason is null or empty; this value is used
        // only for the first send.
        var usedReason: String = startInfo.originalReason?.ifEmpty { "fg-service" } ?: "fg-service"
        var usedPushId: String? = startInfo.pushId
        var priority: Int? = startInfo.pushPriority
        var apiSendError = 0

        // Snapshot taken once: later changes to lastCommandFlow do not affect this run.
        val pushCommand = friendsOnMapState.lastCommandFlow.value

        pushCommand?.let { command ->
            when (command.cmd) {
                Command.StartSendLocationFast -> {
                    locationInfoProvider.start(command.frequency)
                    environmentInfoProvider.startScan(command.envUpdateInterval)
                }

                Command.StartSendLocationSlow,
                Command.StopSendLocation -> {
                    // Slow and Stop ignore command.frequency and start updates with 1000L.
                    locationInfoProvider.start(1000L)
                    environmentInfoProvider.startScan(command.envUpdateInterval)
                }
            }

        } ?: run {
            // stopper() does not return, so collection below still begins after this.
            Log.e(TAG, "push command is null, stop self!")
            stopper()
        }

        locationInfoProvider.locationInfoFlow
            .collect loop@ { locationInfo ->

                if (!locationInfo.isValid()) {
                    Log.i(TAG, "Invalid location")
                    // Invalid fixes are skipped without touching the error counter.
                    return@loop
                }

                Log.i(TAG, "try send location, acc: ${locationInfo.accuracy}")

                val isApiSendSuccess = casinoService.sendLocation(
                    locationInfo,
                    usedReason,
                    usedPushId,
                    null,
                    priority
                )

                // Counts consecutive failures; any success resets it to zero.
                if (isApiSendSuccess.not()) {
                    Log.e(TAG, "network error! cnt:$apiSendError")
                    ++apiSendError
                } else {
                    apiSendError = 0
                }

                // Stops only on the sixth consecutive failure, since the check is > 5 (counts 1 to
                // 5 keep trying). The network-available trigger is armed before stopping.
                if (apiSendError > 5) {
                    Log.e(TAG, "api sending error count is $apiSendError, stop service")
                    networkTrigger.setupAvailableTrigger()
                    apiSendError = 0

                    locationInfoProvider.stop()
                    stopper()
                }

                // The push reason, id and priority belong to the first send only; every later send
                // is reported as "fg-service" without them.
                usedReason = "fg-service"
                usedPushId = null
                priority = null


                // Slow mode sends one valid location and then stops.
                if (pushCommand?.cmd == Command.StartSendLocationSlow) {
                    // When woken by a geofence, the fence and network work are not set up again.
                    if (!startInfo.wakedByGeofence) {
                        geofenceRepo.setupGeofence(
                            location = locationInfo,
                            radiuses = GeofenceRadiusGenerator.createRadiusList(
                                regularRadius = pushCommand!!.radius,
                                usecase = SourceUsecase.ForegroundServiceLocationUsecase
                            )
                        )

                        networkTrigger.setupNetworkWork()
                    }

                    locationInfoProvider.stop()
                    stopper()
                } else if (pushCommand?.cmd == Command.StopSendLocation) {
                    Log.i(TAG, "cmd is stopped, stop self")
                    locationInfoProvider.stop()
                    environmentInfoProvider.stopScan()
                    stopper()
                }
            }
    }
}
