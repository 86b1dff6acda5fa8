/*
 * Builds a single media3 SimpleCache in the app cache directory's media_cache folder, bounded by
 * an LRU evictor and indexed through a standalone database.
 */
package ru.selranex.backgroundphotoupload.data.platform

import androidx.media3.database.StandaloneDatabaseProvider

import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache

import android.content.Context

import java.io.File

class ExoPlayerCache(context: Context) {

    private val simpleCache: SimpleCache

    init {
        val db = StandaloneDatabaseProvider(context)
        // The limit is 50 * 1024 * 1024 = 52,428,800 bytes, and the least recently used entries
        // are evicted first.
        val cacheEvictor = LeastRecentlyUsedCacheEvictor(50 * 1024 * 1024)
        // SimpleCache locks its folder, so only one instance of this class may be alive at a time.
        simpleCache = SimpleCache(
            File(context.cacheDir, "media_cache"),
            cacheEvictor,
            db
        )
    }

    fun getCache(): SimpleCache = simpleCache
}
