/*
 * Supplies the config SharedPreferences, opened in private mode, as a no-argument function. The
 * file name is the package name with config_store appended and no separator, so com.example gives
 * com.exampleconfig_store.
 */
package app.di

import android.content.Context
import android.content.SharedPreferences

internal class ConfigPreferencesProvider(private val configStorage: ConfigStorage) :
    Function0<SharedPreferences> {

    override fun invoke(): SharedPreferences {
        return configStorage.context.getSharedPreferences(
            "${configStorage.context.packageName}$FILENAME",
            Context.MODE_PRIVATE
        )
    }

    companion object {
        /** Name of the config preferences file, without the package-name prefix. */
        const val FILENAME = "config_store"
    }
}
