package ru.selranex.common

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStoreFile
import ru.selranex.androidhelpers.Log

/**
 * Holds one DataStore per file name, because a second DataStore instance on the same file is not
 * allowed. The map is not synchronized, so concurrent first calls for one name can create two
 * instances.
 */
object DataStoreFactory {
    // mutable map from prefs file name to DataStore instances
    private val dataStoreInstances = mutableMapOf<String, DataStore<Preferences>>()

    /**
     * Returns the cached preferences DataStore for [name], creating it on first use.
     * A corrupted file is replaced with empty preferences.
     */
    fun getDataStore(context: Context, name: String): DataStore<Preferences> {
        // The context of the first call for a name is the one captured for that file; later
        // contexts are ignored.
        return dataStoreInstances.getOrPut(name) {
            PreferenceDataStoreFactory.create(
                corruptionHandler = ReplaceFileCorruptionHandler { t ->
                    Log.e("Grym/DataStoreFactory", "DataStore file corrupted for $name", t)
                    emptyPreferences()
                },
                produceFile = { context.preferencesDataStoreFile(name) },
            )
        }
    }
}
