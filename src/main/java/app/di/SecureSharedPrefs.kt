package app.di

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

internal class SecureSharedPrefs(private val context: Context) : PreferencesFactory {
  /**
   * A key failure is kept as a Result instead of thrown, and mapCatching carries it into the
   * preferences step.
   */
  private val masterKeyOrError = kotlin.runCatching {
    MasterKey.Builder(context)
      .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
      .build()
  }
  /**
   * Builds the preferences only when the master key was created, and wraps any failure from create
   * in the Result.
   */
  private val sharedPrefs = createWithoutRetry(context) {
    masterKeyOrError.mapCatching { masterKey ->
      EncryptedSharedPreferences.create(
        context,
        PreferenceKeys.SECURED_PREFERENCES_KEY,
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
      )
    }
  }
  private val lazyHolder = lazy(ReadWriteLockProvider)
}
