/*
 * Reacts to user-activity wake-ups by sending a location event labelled with the wake-up reason.
 * It sends only when the reason differs from the last stored one and the last friends-on-map
 * command is one of the two start-sending commands.
 */
package ru.selranex.friendsonmap.domain.usecase

import ru.selranex.friendsonmap.domain.entity.Command
import ru.selranex.friendsonmap.domain.entity.LocationInfo
import ru.selranex.friendsonmap.domain.repository.ICasinoService
import ru.selranex.friendsonmap.domain.repository.IFriendsStateRepo
import ru.selranex.friendsonmap.domain.repository.IUserActivityRepo
import ru.selranex.logging.Log

class WakeOnUserActivityUsecase (
    private val casinoService: ICasinoService,
    private val friendsOnMapState: IFriendsStateRepo,
    private val userActivity: IUserActivityRepo
) {

    companion object {
        private const val TAG = "Grym/FriendsOnMap/WakeOnUserActivityUsecase"
    }

    suspend fun handleWakeup(reason: String) {
        Log.d(TAG, "process reason: $reason")

        // The new reason is stored before the command check, so a repeated reason is dropped even
        // if the first one sent nothing. For example, reasons A, A, B give at most two sends: A,
        // then B.
        if (userActivity.lastReasonFlow.value != reason) {
            userActivity.setLastReason(reason)

            // This is null when no command has been recorded, which matches neither start command,
            // so nothing is sent.
            val currentCommand = friendsOnMapState.lastCommandFlow.value?.cmd
            if (currentCommand == Command.StartSendLocationSlow || currentCommand == Command.StartSendLocationFast) {
                // A default-constructed LocationInfo is sent, and the reason string becomes the
                // source label.
                val locationInfo = LocationInfo()
                casinoService.sendLocation(locationInfo, reason)
            }
        }
    }

}
