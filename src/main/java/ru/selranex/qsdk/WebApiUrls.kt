/*
 * Resolves the probe URL from SharedPreferences, falling back to a built-in default.
 */
package ru.selranex.qsdk

import android.content.SharedPreferences
import ru.selranex.logging.Log

object WebApiUrls {

    const val TAG: String = "Grym/WebApiUrls"

    internal const val FriendsOnMapZondUrlDefault: String = "https://probe.location.example"

    fun getFriendsOnMapZondUrl(prefs: SharedPreferences): String {
        return try {
            // A missing key yields the default; a non-string stored value throws, is logged, and
            // the default is returned.
            prefs.getString("FriendsOnMapCasinoUrl", FriendsOnMapZondUrlDefault)!!
        } catch (e: Exception) {
            Log.w(TAG, "Cannot get zond url: ${e.message}")
            FriendsOnMapZondUrlDefault
        }
    }

}
