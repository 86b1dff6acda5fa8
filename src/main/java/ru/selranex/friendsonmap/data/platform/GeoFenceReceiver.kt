/*
 * Receives geofence broadcasts from Google Play services location APIs. It turns each one into a
 * transition type and, when settings allow, the triggering location, then hands both to the wakeup
 * use case. onReceive runs its work through the private goAsync wrapper, which executes the block
 * as a coroutine and finishes the pending broadcast result when the block ends. Dependencies are
 * resolved from Koin inside that block. Events with an error, and null events, are only logged,
 * and the use case is not called for them.
 */
package ru.selranex.friendsonmap.data.platform

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.selranex.friendsonmap.domain.entity.LocationInfo
import ru.selranex.friendsonmap.domain.entity.TransitionType
import ru.selranex.friendsonmap.domain.repository.ISettings
import ru.selranex.friendsonmap.domain.usecase.WakeOnGeofenceUsecase
import ru.selranex.logging.Log
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class GeoFenceReceiver : BroadcastReceiver(), KoinComponent {

    companion object {
        private const val TAG = "Grym/FriendsOnMap/GeoFenceReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        goAsync {
            // A null context is only logged and processing goes on; the location is then treated
            // as not precise.
            if (context == null)
                Log.e(TAG, "onReceive with null context")

            val wakeOnGeoFenceUsecase by inject<WakeOnGeofenceUsecase>()
            val settings by inject<ISettings>()

            val geofencingEvent = GeofencingEvent.fromIntent(intent!!)

            Log.i(TAG, "Geofence triggered with event $geofencingEvent")

            if (geofencingEvent != null) {
                if (geofencingEvent.hasError()) {
                    val errorMessage = GeofenceStatusCodes
                        .getStatusCodeString(geofencingEvent.errorCode)
                    Log.e(TAG, "Geofence event error: $errorMessage")
                } else {
                    val transition = geofencingEvent.geofenceTransition
                    Log.i(TAG, "Transiction type is ${transitionToString(transition)}")
                    val triggerds = geofencingEvent.triggeringGeofences ?: listOf()
                    // Any transition other than ENTER, including DWELL or an unknown code, becomes
                    // Exit.
                    val transitionType =
                        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER)
                            TransitionType.Enter
                        else
                            TransitionType.Exit

                    // The loop only logs each triggering geofence's request id.
                    for (g in triggerds) {
                        val id = g.requestId
                        Log.i(TAG, " got geofence event: $id, remove them")
                    }

                    // This stays null when sending the location is disabled or the event has no
                    // triggering location. An invalid location is logged but is still passed to
                    // the use case.
                    var geofenceLocationInfo: LocationInfo? = null

                    if (settings.sendingGeofenceLocationIsEnabled) {
                        Log.i(TAG, "Get geofence triggering location")

                        val hasPreciseLocation = context != null && CheckPermissionHelper
                            .hasPreciseLocation(context)
                        val location = geofencingEvent.triggeringLocation

                        if (location != null)
                            geofenceLocationInfo = LocationInfo(location, hasPreciseLocation)

                        if (geofenceLocationInfo == null || !geofenceLocationInfo.isValid()) {
                            Log.e(TAG, "Geofence triggering location is invalid")
                        }

                        Log.d(TAG, " got geofence location: $geofenceLocationInfo")
                    }

                    Log.i(TAG, "call usecase")
                    wakeOnGeoFenceUsecase.handleWakeup(transitionType, geofenceLocationInfo)
                }
            } else {
                Log.e(TAG, "geofence event is null")
            }
        }
    }

    /**
     * This is used only in log output, so DWELL and unknown codes get their own labels here even
     * though they map to Exit above.
     */
    internal fun transitionToString(transition: Int): String {
        return when (transition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> "Enter"
            Geofence.GEOFENCE_TRANSITION_EXIT -> "Exit"
            Geofence.GEOFENCE_TRANSITION_DWELL -> "Dwell"
            else -> "Unknown"
        }
    }

    private fun GeoFenceReceiver.goAsync(
            context: CoroutineContext = EmptyCoroutineContext,
            block: suspend CoroutineScope.() -> Unit
    ) {
        Log.i(TAG, "GeofenceReceiver goAsync")
        // The call with no arguments resolves to the BroadcastReceiver member, whose PendingResult
        // keeps the broadcast active after onReceive returns.
        val pendingResult = goAsync()

        // Each broadcast gets a fresh scope on the default dispatcher, and the caller's context is
        // added at launch. The finally block releases the broadcast even if the block throws.
        CoroutineScope(Dispatchers.Default + SupervisorJob()).launch(context) {
            try {
                block()
            } finally {
                Log.i(TAG, "finish receiver")
                pendingResult.finish()
            }
        }
    }
}
