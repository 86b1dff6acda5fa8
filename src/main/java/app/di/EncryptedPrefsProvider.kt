/*
 * Opens the encrypted session preferences each time it is invoked, with AES256-SIV for keys and
 * AES256-GCM for values.
 */
package app.di

import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences

internal class EncryptedPrefsProvider(
    private val prefsSource: SecureSharedPrefs,
) : () -> SharedPreferences {
    override fun invoke(): SharedPreferences =
        EncryptedSharedPreferences.create(
            prefsSource.context,
            prefsSource.context.packageName + "session_store",
            prefsSource.masterKeyOrError.getOrThrow(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
}
