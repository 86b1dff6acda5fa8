/*
 * Handles a periodic background wake-up by reading the current location and sending it to the
 * casino service with the source "scheduler". When background location permission is missing, it
 * cancels the periodic work instead and does not try to read or send a location.
 */
package ru.selranex.friendsonmap.domain.usecase

import android.content.Context
import ru.selranex.friendsonmap.data.platform.CheckPermissionHelper
import ru.selranex.friendsonmap.domain.repository.ICasinoService
import ru.selranex.friendsonmap.domain.repository.ILocationInfoProvider
import ru.selranex.friendsonmap.domain.repository.IPeriodicJobRepo
import ru.selranex.logging.Log

class WakeOnPeriodicJobUsecase(
    private val casinoService: ICasinoService,
    private val locationInfoProvider: ILocationInfoProvider,
    private val periodicJobRepo: IPeriodicJobRepo,
    private val context: Context
) {

    companion object {
        private const val TAG = "Grym/FriendsOnMap/WakeOnPeriodicUsecase"
        /**
         * Time limit in milliseconds passed to getCurrentLocation: 30000 ms is 30 s.
         */
        private const val WAIT_FOR_LOCATION_TIMEOUT_MS = 30000L
    }

    suspend fun processWakeUp() {
        Log.w(TAG, "send last location to casino by wakeup")

        if (!CheckPermissionHelper.hasBackgroundLocation(context)) {
            Log.e(TAG, "Don't have BACKGROUND_LOCATION permission")
            periodicJobRepo.cancelPeriodicWork()
        } else {
            try {
                val info = locationInfoProvider.getCurrentLocation(WAIT_FOR_LOCATION_TIMEOUT_MS)
                casinoService.sendLocation(info, "scheduler")
            } catch (e: Exception) {
                Log.e(TAG, "send current location error: ${e.message}")
            }
        }
    }
}
