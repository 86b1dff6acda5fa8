package app.di

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.MasterKey

internal class SecureSharedPrefs(internal val context: Context) : PreferencesFactory {
  /**
   * A key failure is kept as a Result instead of thrown; EncryptedPrefsProvider rethrows it in the
   * preferences step.
   */
  internal val masterKeyOrError = kotlin.runCatching {
    MasterKey.Builder(context)
      .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
      .build()
  }
  /**
   * Built by EncryptedPrefsProvider from the master key; a key failure is rethrown there, and
   * SharedPrefsRetry retries the creation (null when every try failed).
   */
  private val sharedPrefs = SharedPrefsRetry.createWithoutRetry(this, context, EncryptedPrefsProvider(this))
  override fun createPreferences(
    context: Context,
    i: Int,
    function0: () -> SharedPreferences
  ): SharedPreferences? = SharedPrefsRetry.createWithRetry(this, context, i, function0)
  private val lazyHolder = lazy(ReadWriteLockProvider)
}
