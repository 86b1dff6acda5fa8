package ru.selranex.friendsonmap.domain.usecase

import ru.selranex.friendsonmap.domain.entity.Command
import ru.selranex.friendsonmap.domain.repository.ICasinoService
import ru.selranex.friendsonmap.domain.repository.IFriendsStateRepo
import ru.selranex.friendsonmap.domain.repository.ILocationInfoProvider
import ru.selranex.logging.Log

class NetworkTriggerUsecase(
    private val casinoService: ICasinoService,
    private val locationInfoProvider: ILocationInfoProvider,
    private val friendsOnMapState: IFriendsStateRepo
) {
    companion object {
        private const val TAG = "Grym/FriendsOnMap/NetworkTriggerUsecase"
        private const val WAIT_FOR_LOCATION_TIMEOUT_MS = 30000L
    }

    suspend fun processNetworkAvailable() {
        Log.w(TAG, "send last location to casino by network available")
        // A Stop command suppresses the send; a null command does not.
        if (friendsOnMapState.lastCommandFlow.value?.cmd == Command.StopSendLocation ) return
        try {
            // Waits up to 30 s for a fix; a failure here or in the send is logged and swallowed.
            val result = locationInfoProvider.getCurrentLocation(WAIT_FOR_LOCATION_TIMEOUT_MS)

            casinoService.sendLocation(
                locationInfo = result,
                wakeupReason = "network-available"
            )

        } catch (e: Exception) {
            Log.e(TAG, "send current location error: ${e.message}")
        }
    }

    suspend fun processNetworkChange() {

        // Only Slow mode reacts to network changes, and a null command also returns here.
        if (friendsOnMapState.lastCommandFlow.value?.cmd != Command.StartSendLocationSlow) {
            Log.i(TAG, "cmd is not Slow, do nothing")
            return
        }

        Log.w(TAG, "send last location to casino by network change")
        try {
            val result = locationInfoProvider.getCurrentLocation(WAIT_FOR_LOCATION_TIMEOUT_MS)

            casinoService.sendLocation(
                locationInfo = result,
                wakeupReason = "network-changed"
            )

        } catch (e: Exception) {
            Log.e(TAG, "send current location error: ${e.message}")
        }
    }
}
