package app.di

import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences

/**
 * Opens the encrypted preferences that LogUidStore keeps the log UID in. The master key is the
 * one the store built; a failure to build it is thrown here, so SharedPrefsRetry can retry.
 */
class LogPrefsCreator(private val store: LogUidStore) : () -> SharedPreferences {
    override fun invoke(): SharedPreferences {
        // getOrThrow rethrows the stored key failure, so SharedPrefsRetry sees an exception it can
        // retry on.
        val masterKey = store.masterKeyResult.getOrThrow()
        return EncryptedSharedPreferences.create(
            store.context,
            "${store.context.packageName}$PREFS_NAME_SUFFIX",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    private companion object {
        /**
         * Appended to the package name with no separator: package "com.example" gives the file
         * name "com.examplemau_store".
         */
        private const val PREFS_NAME_SUFFIX = "mau_store"
    }
}
