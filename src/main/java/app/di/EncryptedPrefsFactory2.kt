/*
 * Creates EncryptedSharedPreferences from the owner's context and master key, encrypting keys with
 * AES-256 SIV and values with AES-256 GCM.
 */
package app.di

import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences

class EncryptedPrefsFactory2 : Function0<SharedPreferences> {
    val owner: EncryptedStorageOwner

    override fun invoke(): SharedPreferences {
        // The file name is the package name with at_store appended without a separator, and any
        // error raised by masterKey.getOrThrow() propagates out of invoke.
        return EncryptedSharedPreferences.create(
            owner.context,
            owner.context.packageName + "at_store",
            owner.masterKey.getOrThrow(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    constructor(owner: EncryptedStorageOwner) : super() {
        this.owner = owner
    }
}
