/*
 * Registers exit-only circular geofences around one location through the Play Services geofencing
 * client, one for each radius of at least the minimum, and keeps their request ids in settings so
 * that a later setup or clear can remove them. setupGeofence is the entry point. It removes the
 * stored ids, checks the location and radii, builds points and passes them to addPoints. addPoints
 * wraps the points in a request with a broadcast PendingIntent aimed at GeoFenceReceiver. Add and
 * remove both check available() first, and their asynchronous results are only logged.
 */
package ru.selranex.friendsonmap.data.platform

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import ru.selranex.friendsonmap.domain.entity.GeofencePoint
import ru.selranex.friendsonmap.domain.entity.LocationInfo
import ru.selranex.friendsonmap.domain.repository.IGeofenceRepository
import ru.selranex.friendsonmap.domain.repository.ISettings
import ru.selranex.logging.Log

class GeofenceRepositoryImpl(
    private val context: Context,
    private val settings: ISettings,
) : IGeofenceRepository {
    companion object {
        private const val TAG = "Grym/FriendsOnMap/GeofenceRepoGoogle"
        /**
         * Radius in metres, the unit the geofence circular region uses.
         */
        private const val MIN_GEOFENCE_RADIUS = 100f
    }

    /**
     * Stays null if getting the client failed in init, and every use goes through a safe call. In
     * that case available() still returns true, but the add and remove calls are skipped.
     */
    private var client: GeofencingClient? = null

    init {
        try {
            client = LocationServices.getGeofencingClient(context)
        } catch (ex: Exception) {
            Log.e(TAG, "Can't get geofence client: ${ex.message}")
        }
    }

    @SuppressLint("MissingPermission")
    private fun addPoints(
        points: List<GeofencePoint>,
    ) {
        try {
            if (!available()) {
                return
            }

            // Used only for the success log. For example, radii 100 and 250 give " 100.0 250.0".
            var geofenceData = ""
            points.forEach {
                geofenceData += " ${it.radius}"
            }
            val geofences = buildPoint(points)
            val gf = GeofencingRequest.Builder().apply {
                // With an exit initial trigger, a device already outside a circle gets an exit
                // event as soon as the geofence is added.
                setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT)
                addGeofences(geofences)
            }.build()

            val intent = Intent(context, GeoFenceReceiver::class.java)
            intent.setPackage(context.packageName)
            // Request code 0 and the same intent each time give the same PendingIntent, which is
            // updated on each call. On S and later it must be mutable so Play Services can add the
            // geofence event extras.
            val pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else 0
            )

            client?.addGeofences(gf, pendingIntent)?.apply {
                addOnSuccessListener {
                    Log.i(TAG, "Geofence added successfully with $geofenceData")
                }
                addOnFailureListener {
                    Log.e(TAG, "Can't add Geofence ${it.message}")
                }
            }
        } catch (ex: Exception) {
            Log.w(TAG, "Can't set geofence: ${ex.message}")
        }
    }

    /**
     * If a builder throws, the loop stops and the geofences built so far are returned, which may
     * be none.
     */
    private fun buildPoint(
        points: List<GeofencePoint>,
    ): List<Geofence> {
        val geofences = mutableListOf<Geofence>()
        try {
            points.forEach {
                geofences.add(
                    Geofence.Builder()
                        .setRequestId(it.id)
                        .setCircularRegion(it.lat, it.lon, it.radius)
                        .setExpirationDuration(it.expirationMs)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build()
                )
            }
        } catch (ex: Exception) {
            Log.w(TAG, "Can't build geofence points: ${ex.message}")
        }
        return geofences
    }

    private fun removePoints(
        pointIds: List<String>,
    ) {
        try {
            if (!available()) {
                return
            }

            client?.removeGeofences(pointIds)?.apply {
                addOnSuccessListener {
                    Log.d(TAG, "Successfully remove geofence points")
                }
                addOnFailureListener {
                    Log.e(TAG, "Can't remove geofence points ${it.message}")
                }
            }
        } catch (ex: Exception) {
            Log.w(TAG, "Can't remove geofence points: ${ex.message}")
        }
    }

    override fun available(): Boolean {
        // Background location permission exists only above P, so older versions skip this check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P &&
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.w(TAG, "Don't have BACKGROUND_LOCATION permission to setup Geofence")
            return false
        }

        if (client == null) {
            Log.w(TAG, "Can't get geofence client")
        }

        return true
    }

    override fun removeAllPoints() {
        // Does nothing when no ids are stored. The stored ids are cleared right after removal is
        // requested, without waiting for its result.
        settings.geofencePointIds?.let {
            removePoints(it.toList())
            settings.geofencePointIds = null
        }
    }

    override fun setupGeofence(
        location: LocationInfo,
        radiuses: List<Float>,
    ) {
        // Runs before the checks, so even a rejected call clears the old geofences.
        removeAllPoints()

        if (!location.isValid()) {
            Log.e(TAG, "try to set invalid location as geofence")
            return
        }

        if (radiuses.isEmpty()) {
            Log.e(TAG, "try to set invalid radius as geofence")
            return
        }

        // Only radii of at least 100 metres are registered; with none, nothing is.
        val validationRadiuses = radiuses.filter { it >= MIN_GEOFENCE_RADIUS }
        if (validationRadiuses.isEmpty()) {
            Log.e(
                TAG,
                "Geofence radiuses $radiuses too small",
                IllegalArgumentException("Inadequate geofence radius")
            )
            return
        }

        // Indices follow the filtered list. For example, radii [50, 150, 300] give currentPoint0
        // for 150 and currentPoint1 for 300. The same ids are reused on every setup.
        val pointIds = setOf<String>().toMutableSet()
        val geofencePointsList =
            validationRadiuses
                .mapIndexed { idx, radius ->
                    val currentPointId = "currentPoint$idx"
                    pointIds.add(currentPointId)
                    GeofencePoint(
                        id = currentPointId,
                        lat = location.lat!!,
                        lon = location.lon!!,
                        radius = radius,
                    )
                }

        addPoints(geofencePointsList)
        // The ids are stored even if addPoints returned early or the asynchronous add fails.
        settings.geofencePointIds = pointIds
    }
}
