/*
 * Keeps one user ID in EncryptedSharedPreferences, with keys encrypted under AES256_SIV and values
 * under AES256_GCM, and takes a write lock for every change. The master key is built once; a
 * failure there is held in a Result and rethrown only when the preferences factory runs.
 * createPreferences routes later attempts, numbered by name, through createWithRetry.
 */
package app.di

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import kotlin.concurrent.write

class UserIdStore(private val context: Context) : PreferencesFactory, StorageELK {
    private companion object {
        private const val KEY_USER_ID = "sid_user_id"
        private const val PREFS_NAME_SUFFIX = "elk_store"
    }

    private val masterKeyResult = runCatching {
        MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
    }

    private val prefs = SharedPrefsRetry.createWithoutRetry(this, context) {
        val masterKey = masterKeyResult.getOrThrow()
        // The file name is the package name with elk_store appended and no separator, so
        // com.example.app gives com.example.appelk_store.
        EncryptedSharedPreferences.create(
            context,
            "${context.packageName}$PREFS_NAME_SUFFIX",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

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
    private val prefsLock by lazy(LockProvider)

    fun saveUserId(userId: String?) {
        prefsLock.write {
            // Passing a null userId to putString removes the key, as the SharedPreferences editor
            // defines.
            prefs?.edit()?.putString(KEY_USER_ID, userId)?.apply()
        }
    }

    fun clearUserId() {
        prefsLock.write {
            prefs?.edit { remove(KEY_USER_ID).apply() }
        }
    }
}
