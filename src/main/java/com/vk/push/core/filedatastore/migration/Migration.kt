package com.vk.push.core.filedatastore.migration

import android.content.Context

/**
 * Represents migration from another data source. After migration is completed
 * the data of that source is purged so migration will be run the only once.
 */

interface Migration<T : Any?> {

    suspend fun shouldMigrate(context: Context): Boolean

    suspend fun migrate(context: Context): Result<T>

    companion object {
        // Placeholder for stores with no prior source to migrate from.
        internal fun <T : Any?> noMigration(): Migration<T> {
            return object : Migration<T> {
                override suspend fun shouldMigrate(context: Context): Boolean = false
                /**
                 * The cast is unchecked, so for a non-nullable T the null only fails where a
                 * caller uses the value; shouldMigrate returning false keeps it from being
                 * reached.
                 */
                @Suppress("UNCHECKED_CAST")
                override suspend fun migrate(context: Context): Result<T> = Result.success(null as T)
            }
        }
    }
}
