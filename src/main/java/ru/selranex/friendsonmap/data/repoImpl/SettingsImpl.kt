/*
 * Stores app settings in SharedPreferences: the last push command as text, the last user activity,
 * geofence point ids, a flag for sending geofence locations, and a dismissal timestamp for each
 * friend. Each getter reads the preferences anew and each setter writes through an edit block, so
 * this object caches nothing. The repositories that expose these values as flows rely on that.
 */
package ru.selranex.friendsonmap.data.repoImpl

import android.content.SharedPreferences
import androidx.core.content.edit
import ru.selranex.friendsonmap.data.PushParser
import ru.selranex.friendsonmap.domain.entity.PushCommand
import ru.selranex.friendsonmap.domain.repository.ISettings
import ru.selranex.logging.Log

class SettingsImpl(private val preferences: SharedPreferences) : ISettings {

    init {
        // Reads the preferences once while the object is being built, only to log the flag's
        // current value.
        Log.i(TAG, "SendingGeofenceLocationIsEnabled: ${sendingGeofenceLocationIsEnabled}")
    }

    /**
     * Off unless the stored flag says otherwise.
     */
    override val sendingGeofenceLocationIsEnabled: Boolean
        get() = preferences.getBoolean(KEY_SENDING_GEOFENCE_LOCATION_IS_ENABLED, false)

    override var lastPushCommand: PushCommand?
        get() {
        // A missing key returns null at once, without calling the parser.
        val command = preferences.getString(KEY_LAST_PUSH_COMMAND, null) ?: return null

        // A stored string that fails to parse reads as no command instead of throwing.
        return try {
            PushParser.parseMessage(command)
        } catch (e: Exception) {
            null
        }
    }

        set(command) {
        // A null command is written as an empty string rather than by removing the key, so later
        // reads pass that empty string to the parser.
        val stringValue = if (command != null) PushParser.commandToString(command) else ""

        preferences.edit {
            putString(KEY_LAST_PUSH_COMMAND, stringValue)
        }
    }

    override var lastUserActivity: String
        get() {
        // A missing key reads as an empty string, so this getter never returns null.
        return preferences.getString(KEY_LAST_USER_ACTIVITY, "") ?: ""
    }

        set(activity) {
        preferences.edit {
            putString(KEY_LAST_USER_ACTIVITY, activity)
        }
    }

    override fun getDismissedFriendNotification(friendId: String): Long {
        // The friend id itself is the preference key; 0 is returned when no timestamp is stored
        // for that friend.
        return preferences.getLong(friendId, 0L)
    }

    override fun setDismissedFriendNotification(friendId: String, timestamp: Long) {
        preferences.edit {
            putLong(friendId, timestamp)
        }
    }

    /**
     * After removal, the getter returns 0 again for this friend.
     */
    override fun removeDismissedFriendNotification(friendId: String) {
        preferences.edit {
            remove(friendId)
        }
    }

    override var geofencePointIds: Set<String>?
        get() {
        // Returns null when the set has never been stored.
        return preferences.getStringSet(KEY_GEOFENCE_POINT_IDS, null)
    }

        set(points) {
        // Passing null to putStringSet removes the key, so the getter returns null again.
        preferences.edit {
            putStringSet(KEY_GEOFENCE_POINT_IDS, points)
        }
    }

    companion object {
        private const val TAG = "Grym/FriendsOnMap/SettingsImpl"

        private const val KEY_LAST_PUSH_COMMAND = "LastPushCommand"
        private const val KEY_LAST_USER_ACTIVITY = "LastUserActivity"
        private const val KEY_GEOFENCE_POINT_IDS = "GeofencePointIds"
        private const val KEY_SENDING_GEOFENCE_LOCATION_IS_ENABLED = "SendingGeofenceLocationIsEnabled"
    }
}
