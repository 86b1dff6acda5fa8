/*
 * Wraps the fused location client to give one-shot and continuous location fixes as LocationInfo
 * values. The client is fetched once at construction, and available() lets a request go ahead only
 * when that client exists and some location permission is granted. getCurrentLocation turns the
 * single request's task listeners into a suspending call with a timeout. It returns a default
 * LocationInfo when permission is missing, on timeout or on failure. start registers the shared
 * callback, which pushes fixes into locationInfoFlow, and stop unregisters it and resets the flow
 * to the default.
 */
package ru.selranex.friendsonmap.data.platform

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import ru.selranex.friendsonmap.domain.entity.LocationInfo
import ru.selranex.friendsonmap.domain.repository.ILocationInfoProvider
import ru.selranex.logging.Log

class LocationInfoProviderImpl(
    private val context: Context
): ILocationInfoProvider{

    companion object {
        private const val TAG = "Grym/FriendsOnMap/LocationInfoProviderImpl"
    }

    /**
     * Holds the default LocationInfo until the first callback delivers a fix, and goes back to it
     * whenever stop is called.
     */
    private val _locationInfoFlow = MutableStateFlow(LocationInfo())
    override val locationInfoFlow: StateFlow<LocationInfo> = _locationInfoFlow

    /**
     * Stays null if the lookup in init throws; available() then returns false, so no request is
     * ever sent.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null

    init {
        try {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
            Log.i(TAG, "get fusedLocationClient $fusedLocationClient" )
        } catch (e: Exception) {
            Log.e(TAG, "Can't get fused location client ${e.message}")
        }
    }

    override fun available(): Boolean {
        return CheckPermissionHelper.hasAnyLocationPermissions(context) &&
                fusedLocationClient != null
    }

    @SuppressLint("MissingPermission")
    override suspend fun getCurrentLocation(timeoutMs: Long): LocationInfo {
        Log.d(TAG, "get current location")
        if (!available()) {
            Log.w(TAG, "don't have location permissions")
        } else {
            try {
                // A non-positive timeout falls back to 10 seconds, which serves both as the
                // request duration and as the coroutine timeout; for example, timeoutMs 0 gives
                // 10_000.
                val currentLocationTimeout = if (timeoutMs > 0L) timeoutMs else 10_000L
                val request = CurrentLocationRequest.Builder()
                    .setGranularity(0)
                    .setDurationMillis(currentLocationTimeout)
                    .setMaxUpdateAgeMillis(100)
                    .build()
                // A null location from the task is turned into a failure, which throws out of the
                // suspension and is caught below. The caller therefore still gets a default
                // LocationInfo.
                val result = suspendCoroutineWithTimeout<LocationInfo>(currentLocationTimeout) { continuation ->
                    Log.d(TAG, "setup listeners")
                    fusedLocationClient?.getCurrentLocation(request, null)
                        ?.addOnSuccessListener {
                            Log.d(TAG, "Current Location: $it")
                            if (it != null) {
                                continuation.resumeWith(Result.success(LocationInfo(it, CheckPermissionHelper.hasPreciseLocation(context))))
                            } else {
                                continuation.resumeWith(Result.failure(Exception("Location is null")))
                            }
                        }
                        ?.addOnFailureListener {
                            continuation.resumeWith(Result.failure(it))
                        }
                }
                // A null result means neither listener resumed the continuation before the timeout
                // ran out.
                if (result == null) {
                    Log.e(TAG, "Current Location request timed out with delay $currentLocationTimeout ms")
                    return LocationInfo()
                }
                return result
            } catch (e: Exception) {
                Log.w(TAG, "Can't get current location: ${e.message}")
            }
        }
        return LocationInfo()
    }

    @SuppressLint("MissingPermission")
    override fun start(intervalMs: Long) {
        if (available()) {
            try {
                Log.i(TAG, "Create and request location")
                // Removing the callback first means that calling start again re-registers it with
                // the new interval.
                fusedLocationClient?.removeLocationUpdates(locationCallback)
                val locationRequest = LocationRequest.Builder(
                    100,
                    intervalMs
                ).apply {
                    setGranularity(2)
                    setWaitForAccurateLocation(true)
                }.build()
                // Passing the main looper makes onLocationResult run on the main thread.
                fusedLocationClient!!.requestLocationUpdates(
                    locationRequest,
                    locationCallback,
                    Looper.getMainLooper()
                )
            } catch (e: Exception) {
                Log.e(TAG, "Can't create location request: ${e.message}", e)
            }
        } else {
            Log.e(TAG, "location isn't available")
        }
    }

    override fun stop() {
        Log.i(TAG, "stopLocationUpdates")
        fusedLocationClient?.removeLocationUpdates(locationCallback)
        _locationInfoFlow.value = LocationInfo()
    }

    /**
     * Lazy and held in a field, so start and stop both work with the same callback instance and
     * removal matches the earlier registration.
     */
    private val locationCallback by lazy { object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            if (locationResult.locations.isNotEmpty()) {
                // Each location in a batch overwrites the flow value. Because StateFlow keeps only
                // its latest value, collectors are sure to see only the last fix of a batch.
                locationResult.locations.forEach { location ->
                    Log.d(TAG, "Location: $location")
                    _locationInfoFlow.value = LocationInfo(location!!, CheckPermissionHelper.hasPreciseLocation(context))
                }
            } else {
                Log.i(TAG, "Can't get location result")
            }
        }
    } }

    // Returns null if the block doesn't resume the continuation before the timeout expires
    private suspend inline fun <T> suspendCoroutineWithTimeout(timeout: Long, crossinline block: (Continuation<T>) -> Unit): T? {
        // Stays null when withTimeoutOrNull cancels the suspension before the block resumes it.
        var finalValue: T? = null
        withTimeoutOrNull(timeout) {
            finalValue = suspendCancellableCoroutine { block(it) }
        }
        return finalValue
    }
}
