/*
 * Caches the auth token, app instance id and user agent from SharedPreferences and keeps them
 * current through a change listener, which also pushes each token change into tokenFlow. The
 * getters read only the cached fields, never the preferences.
 */
package ru.selranex.qsdk

import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class UserInfoProvider(private val prefs: SharedPreferences) {

    private var _tokenFlow: MutableStateFlow<String?> = MutableStateFlow(null)
    val tokenFlow: StateFlow<String?> = _tokenFlow

    /**
     * Kept in a field because SharedPreferences holds listeners weakly; a removed key is read back
     * as an empty string.
     */
    private val authListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        when (key) {
            AUTH_TOKEN_KEY -> {
                _token = prefs.getString(AUTH_TOKEN_KEY, "")
                _tokenFlow.value = _token
            }
            APP_INSTANCE_ID_KEY -> {
                _appInstanceId = prefs.getString(APP_INSTANCE_ID_KEY, "")
            }
            USER_AGENT_KEY -> {
                _userAgent = prefs.getString(USER_AGENT_KEY, "")
            }
        }
    }

    private var _token: String? = prefs.getString(AUTH_TOKEN_KEY, "")

    val token: String?
        get() = _token

    private var _appInstanceId: String? = prefs.getString(APP_INSTANCE_ID_KEY, "")

    val appInstanceId: String?
        get() = _appInstanceId

    private var _userAgent: String? = prefs.getString(USER_AGENT_KEY, "")

    val userAgent: String?
        get() = _userAgent

    /**
     * False while either value is null or empty, including a missing key read as "".
     */
    val hasUserInfo: Boolean
        get() = !_token.isNullOrEmpty() && !_appInstanceId.isNullOrEmpty()

    init {
        _tokenFlow.value = _token
        // Registered after the fields are read, so a change callback never finds them unset.
        prefs.registerOnSharedPreferenceChangeListener(authListener)
    }

    companion object {
        private const val AUTH_TOKEN_KEY = "AuthToken"
        private const val APP_INSTANCE_ID_KEY = "AppInstanceId"
        private const val USER_AGENT_KEY = "UserAgent"
    }
}
