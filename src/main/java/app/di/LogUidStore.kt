/*
 * Persists one log UID string in SharedPreferences behind a read/write lock, so loads can run
 * together while saves and clears are exclusive. The preferences are built at construction through
 * SharedPrefsRetry.createWithoutRetry with a LogPrefsCreator, and createPreferences sends later
 * attempts, numbered by name, through createWithRetry. If prefs is null, saves and clears do
 * nothing and loads return null.
 */
package app.di

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.MasterKey
import kotlin.concurrent.read
import kotlin.concurrent.write

class LogUidStore(internal val context: Context) : PreferencesFactory, DataListener {
    private companion object {
        private const val KEY_LOG_UID = "sid_log_uid"
        private const val TAG_MAU_STORAGE = "MAU_STORAGE"
    }

    /**
     * runCatching keeps a key-building failure from throwing in the constructor; the failure is
     * held in the Result instead.
     */
    internal val masterKeyResult = runCatching {
        MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
    }

    private val prefs = SharedPrefsRetry.createWithoutRetry(
        factory = this,
        context = context,
        getPrefs = LogPrefsCreator(this)
    )
    override fun createPreferences(
        context: Context,
        name: Int,
        factory: () -> SharedPreferences
    ): SharedPreferences? = SharedPrefsRetry.createWithRetry(
        factory = this,
        context = context,
        attempt = name,
        createRules = factory
    )
    private val prefsLock by lazy(LockProvider2)


    fun saveLogUid(logUID: String) {
        Log.i(TAG_MAU_STORAGE, "saved - $logUID")
        prefsLock.write {
            prefs?.edit()?.putString(KEY_LOG_UID, logUID)?.apply()
        }
    }
    fun loadLogUid(): String? {
        val resultUid = prefsLock.read {
            prefs?.getString(KEY_LOG_UID, null)
        }
        Log.i(TAG_MAU_STORAGE, "loaded - $resultUid")
        return resultUid
    }
    fun clearLogUid() {
        Log.i(TAG_MAU_STORAGE, "cleared")
        prefsLock.write {
            prefs?.edit()?.remove(KEY_LOG_UID)?.apply()
        }
    }
}
