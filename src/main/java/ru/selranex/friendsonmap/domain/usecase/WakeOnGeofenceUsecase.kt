/*
 * Reacts to a geofence transition by first clearing all registered points, then acting only when
 * the stored command is StartSendLocationSlow and the transition is Exit. It sends a location
 * chosen from the supplied one, a fresh fix when the app is in the foreground, or an empty
 * LocationInfo. It re-registers geofences around that location when it is valid, and always
 * reschedules periodic work.
 */
package ru.selranex.friendsonmap.domain.usecase

import ru.selranex.friendsonmap.domain.entity.Command
import ru.selranex.friendsonmap.domain.entity.GeofenceRadiusGenerator
import ru.selranex.friendsonmap.domain.entity.LocationInfo
import ru.selranex.friendsonmap.domain.entity.SourceUsecase
import ru.selranex.friendsonmap.domain.entity.TransitionType
import ru.selranex.friendsonmap.domain.repository.IAppStateRepo
import ru.selranex.friendsonmap.domain.repository.ICasinoService
import ru.selranex.friendsonmap.domain.repository.IFriendsStateRepo
import ru.selranex.friendsonmap.domain.repository.IGeofenceRepository
import ru.selranex.friendsonmap.domain.repository.ILocationInfoProvider
import ru.selranex.friendsonmap.domain.repository.IPeriodicJobRepo
import ru.selranex.logging.Log

// Обрабатывает выход из геозоны: отправляет местоположение, заново ставит геозоны и периодическую работу
class WakeOnGeofenceUsecase(
    private val geofenceRepo: IGeofenceRepository,
    private val appState: IAppStateRepo,
    private val casinoService: ICasinoService,
    private val locationInfoProvider: ILocationInfoProvider,
    private val friendsStateRepo: IFriendsStateRepo,
    private val periodicJobRepo: IPeriodicJobRepo,
) {

    suspend fun handleWakeup(transition: TransitionType, location: LocationInfo?) {
        Log.i(TAG, "start usecase")
        // Runs before every check, so a missing command, a non-slow command or a non-Exit
        // transition leaves the device with no geofences registered.
        geofenceRepo.removeAllPoints()

        val lastCommand = friendsStateRepo.lastCommandFlow.value ?: return
        if (lastCommand.cmd != Command.StartSendLocationSlow) return

        if (transition != TransitionType.Exit) {
            Log.i(TAG, "geofence transition isn't Exit, just return")
            return
        }

        // The supplied location wins. A fresh fix with a 3000 ms timeout is requested only in the
        // foreground, and otherwise an empty LocationInfo is used.
        val geoPosition = run {
            if (location != null) {
                location
            } else if (appState.isForeground) {
                locationInfoProvider.getCurrentLocation(3L * 1000)
            } else {
                LocationInfo()
            }
        }
        // Sent even when the position is invalid or empty; only the geofence setup below depends
        // on isValid.
        casinoService.sendLocation(geoPosition, "geofence")
        if (geoPosition.isValid()) {
            // New fences are centred on the sent position, with radii built from the stored
            // command's radius for this use case.
            geofenceRepo.setupGeofence(
                geoPosition,
                GeofenceRadiusGenerator.createRadiusList(
                    lastCommand.radius,
                    SourceUsecase.WakeOnGeofenceUsecase
                )
            )
        }
        // Runs whether or not geofences were set, so periodic reporting continues at the command's
        // frequency even without a valid position.
        periodicJobRepo.setupPeriodicWork(lastCommand.frequency)
    }


    private companion object {
        private const val TAG = "Grym/FriendsOnMap/WakeOnGeofenceUsecase"
    }
}
