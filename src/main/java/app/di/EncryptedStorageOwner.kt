package app.di

import android.content.Context
import androidx.security.crypto.MasterKey

/**
 * Owns what the encrypted app-token store ([EncryptedPrefsFactory2]) is made from: the context and
 * the SDK's master key, which [SecureSharedPrefs] makes once; a key failure is kept as a Result
 * instead of thrown.
 */
class EncryptedStorageOwner internal constructor(
    val context: Context,
    internal val secureSharedPrefs: SecureSharedPrefs,
) {
    /**
     * A getter, not a stored field: each read returns secureSharedPrefs' Result, so a key failure
     * arrives as a failure value, not a throw.
     */
    val masterKey: Result<MasterKey> get() = secureSharedPrefs.masterKeyOrError
}
