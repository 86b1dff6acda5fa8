package app.di

import android.content.SharedPreferences
import kotlinx.serialization.json.Json

/**
 * Keeps the app token in the SDK's preferences: the token model as JSON, and the time of the last
 * call that used it.
 */
class AppTokenStorage2(private val preferences: SharedPreferences) : ResourceHandle {

    /** Stores [parameters] in place of any token stored before. */
    fun store(parameters: AppTokenModel) {
        // apply() changes the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putString(KEY_APP_TOKEN, Json.encodeToString(AppTokenModel.serializer(), parameters)).apply()
    }

    /** Records now as the time of the last call made with the stored token. */
    fun update() {
        preferences.edit().putLong(KEY_CALL_TIME, System.currentTimeMillis()).apply()
    }

    /** Removes the stored token and the time of its last call. */
    fun clear() {
        // Both keys go in one edit, so the token and its call time are removed together.
        preferences.edit().remove(KEY_APP_TOKEN).remove(KEY_CALL_TIME).apply()
    }

    private companion object {
        /**
         * Renaming either key orphans values already stored under the old one.
         */
        const val KEY_APP_TOKEN = "sid_app_token"
        const val KEY_CALL_TIME = "sid_app_token_call_time"
    }
}
