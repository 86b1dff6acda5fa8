/*
 * Classifies the device's active network as "wifi", "mobile" or "other" from the transport
 * capabilities that ConnectivityManager reports, and gives null when it can't tell.
 */
package ru.selranex.friendsonmap.data.platform

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import ru.selranex.logging.Log

class NetworkInfoProvider (private val context: Context) {

    companion object {
        const val TAG = "Grym/FriendsOnMap/NetworkInfo"
    }

    /**
     * Returns null when there is no active network, when its capabilities are unavailable, or when
     * any exception is thrown. Wi-Fi is tested first, so a network with both Wi-Fi and cellular
     * transports reports "wifi".
     */
    fun getNetwork() : String? {
        try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val network = connectivityManager.activeNetwork ?: return null
            val activeNetwork = connectivityManager.getNetworkCapabilities(network) ?: return null

            return when {
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
                else -> "other"
            }

        } catch (e: Exception) {
            Log.e(TAG, "Can't get network info", e)
            return null
        }
    }
}
