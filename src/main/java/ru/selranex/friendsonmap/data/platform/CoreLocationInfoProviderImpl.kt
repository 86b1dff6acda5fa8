/*
 * Reads the last stored core location from shared preferences as a JSON string and turns it into
 * CoreLocationInfo, or null when it is absent or malformed.
 */
package ru.selranex.friendsonmap.data.platform

import android.content.SharedPreferences

import org.json.JSONObject
import org.json.JSONTokener

import ru.selranex.friendsonmap.domain.entity.CoreLocationInfo
import ru.selranex.friendsonmap.domain.repository.ICoreLocationInfoProvider
import ru.selranex.logging.Log

class CoreLocationInfoProviderImpl(private val preferences: SharedPreferences) : ICoreLocationInfoProvider {

    companion object {
        private const val TAG = "Grym/FriendsOnMap/CoreLocationInfoProviderImpl"
        private const val CORE_LOCATION_INFO_KEY = "CoreLocationInfo"
    }

    /**
     * Recomputed from preferences on every read. A missing key falls back to "{}", an empty object
     * with field count 0, so it fails the field-count check and gives null, as does any count
     * other than five.
     */
    @Suppress("TooGenericExceptionCaught")
    override val lastNaviLocationInfo: CoreLocationInfo? get() {
        val locationJson: String? = preferences.getString(CORE_LOCATION_INFO_KEY, "{}")

        try {
            (JSONTokener(locationJson).nextValue() as JSONObject).let { locationJsonObject ->
                if (locationJsonObject.length() != 5) return null //"lat", "lon", "bearing", "source", "timestamp"-> 5 fields

                // A missing or non-numeric field makes these getters throw, which leads to null
                // below; bearing is narrowed to a Float azimuth.
                return CoreLocationInfo(
                    lat = locationJsonObject.getDouble("lat"),
                    lon = locationJsonObject.getDouble("lon"),
                    azimuth = locationJsonObject.getDouble("bearing").toFloat(),
                    registerTimestamp = locationJsonObject.getLong("timestamp"),
                    source = locationJsonObject.getString("source")!!
                )
            }

        } catch (e: Exception) {
            // Any failure, including stored text that is not a JSON object, is logged as a warning
            // and reported as null instead of being thrown.
            Log.w(TAG, "Core location parse error: ${e.message}" )
            return null
        }
    }
}
