/*
 * Moves chosen keys out of a shared preferences DataStore: shouldMigrate checks that the named
 * file exists and holds a listed key, then migrate converts a snapshot with transform, removes
 * those keys and deletes the file once nothing is left.
 */
package com.vk.push.core.filedatastore.migration

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.vk.push.common.utils.existsSafe
import kotlinx.coroutines.flow.first

/**
 * [Migration] implementation which migrates data from a common preferences [DataStore]
 * and removes only the specified keys from it.
 */

class PreferenceDataStoreByKeyMigration<T : Any?>(
    private val preferenceName: String,
    internal val keysToMigrate: List<Preferences.Key<*>>,
    private val commonDataStoreProvider: (Context) -> DataStore<Preferences>,
    private val transform: (Preferences) -> T
) : Migration<T> {

    override suspend fun shouldMigrate(context: Context): Boolean {
        // The file check comes first, so the provider is only called when the preferences file is
        // present.
        val hasPreferenceFile = preferencesFile(context, preferenceName).existsSafe()
        return if (hasPreferenceFile) {
            hasKeysToMigrate(commonDataStoreProvider(context))
        } else {
            false
        }
    }

    override suspend fun migrate(context: Context): Result<T> {
        // Any exception from the provider, read, transform or edit becomes a failed Result.
        return runCatching {
            val commonDataStore = commonDataStoreProvider(context)
            // The snapshot is transformed before the edit, so it still holds the values about to
            // be removed.
            val data = transform(commonDataStore.data.first())
            commonDataStore.edit { migrationPreferences ->
                keysToMigrate.forEach { migrationKey ->
                    migrationPreferences.remove(migrationKey)
                }
            }
            // Clean up if we've cleared all preferences
            if (!hasPreferences(commonDataStore)) {
                preferencesFile(context, preferenceName).delete()
            }
            data
        }
    }

    private suspend fun hasKeysToMigrate(dataStore: DataStore<Preferences>): Boolean {
        return runCatching {
            // A read error counts as no keys, so migration is skipped.
            dataStore.data.first().asMap().keys.any { it in keysToMigrate }
        }.getOrDefault(false)
    }

    private suspend fun hasPreferences(dataStore: DataStore<Preferences>): Boolean {
        return runCatching {
            dataStore.data.first().asMap().keys.isNotEmpty()
        }.getOrDefault(false)
    }
}
