/*
 * Starts and stops ForegroundLocationService with explicit intents that carry a START or STOP
 * action. launchService first runs haveNessesaryPermission, which requires an enabled GPS or
 * network provider and, above Android P, the background location permission. A disabled provider
 * or a missing permission is logged and recorded as a tech event in the storage. stopService
 * delivers STOP through a start call so the running service handles it itself, while
 * forceStopService asks the system to stop the service directly.
 */
package ru.selranex.friendsonmap.data.repoImpl

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.selranex.friendsonmap.data.platform.ForegroundLocationService
import ru.selranex.friendsonmap.domain.entity.BssTechEvent
import ru.selranex.friendsonmap.domain.repository.IBssTechEventsStorage
import ru.selranex.friendsonmap.domain.repository.IForegroundServiceStarter
import ru.selranex.friendsonmap.domain.repository.ISettings
import ru.selranex.friendsonmap.domain.repository.StartInfo
import ru.selranex.logging.Log

internal class ForegroundServiceStarter(
    private val context: Context,
    private val settings: ISettings,
    private val techEventsStorage: IBssTechEventsStorage
) :
    IForegroundServiceStarter {
    /**
     * Fire-and-forget: a fresh scope on the default dispatcher writes one event with a random id,
     * so the caller never waits for storage.
     */
    private fun sendBssEvent(payload: String) {
        CoroutineScope(Dispatchers.Default).launch {
            val event = BssTechEvent(
                UUID.randomUUID(),
                IBssTechEventsStorage.EventType.ForegroundLocationService,
                payload
            )
            techEventsStorage.addEvent(event.id, event)
        }
    }

    /**
     * Stops the service through the system directly, so the STOP action set here is not delivered
     * to onStartCommand.
     */
    override fun forceStopService() {
        Log.i(TAG, "force stop service")
        val intent = Intent(context, ForegroundLocationService::class.java)
        intent.setAction("STOP")
        intent.setPackage(context.packageName)
        context.stopService(intent)
    }

    override fun haveNessesaryPermission(): Boolean {
        try {
            // check provider enabled
            val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            val locationProviderEnabled =
                lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(
                    LocationManager.NETWORK_PROVIDER
                )
            if (!locationProviderEnabled) {
                Log.w(TAG, "Location provider disabled")
                sendBssEvent("disabled")
                return false
            }
        } catch (e: Exception) {
            // An exception from the service lookup or the provider check counts as a failed check,
            // and no tech event is sent.
            Log.e(TAG, "Check location provider error:", e)
            return false
        }

        // ACCESS_BACKGROUND_LOCATION exists only from API 29, so on P (28) and below an enabled
        // provider is enough.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return true
        }

        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.w(TAG, "Don't have BACKGROUND_LOCATION permission")
            sendBssEvent("permission missing")
            return false
        }

        return true
    }

    override fun launchService(info: StartInfo) {
        Log.i(TAG, "launchService")
        if (!haveNessesaryPermission()) {
            return
        }
        val intent = Intent(context, ForegroundLocationService::class.java)
        intent.setPackage(context.packageName)
        intent.setAction("START")
        // StartInfo travels as an intent extra under initial_argument, so the service must read it
        // back under the same key.
        intent.putExtra("initial_argument", info)
        // From Android O, a service started while the app may be in the background has to use
        // startForegroundService, and the service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    /**
     * STOP goes through a start call, so the service receives it in onStartCommand and can shut
     * itself down.
     */
    override fun stopService() {
        Log.i(TAG, "stopService")
        val intent = Intent(context, ForegroundLocationService::class.java)
        intent.setAction("STOP")
        intent.setPackage(context.packageName)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    companion object {
        const val TAG: String = "Grym/FriendsOnMap/ForegroundServiceStarter"
    }
}
