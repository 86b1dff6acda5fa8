/*
 * Persists one configuration as a JSON string under a single SharedPreferences key and reads it
 * back for a partner. Saving builds a ConfigEntity from the response and endpoint, serializes it
 * and writes it under the write lock. Loading reads the string under the read lock, parses it and
 * hands the result to LinkResolver. Both directions try the kotlinx serializer first and Gson
 * second, and log each failure.
 */
package app.di

import android.content.Context
import android.content.SharedPreferences
import app.sid.ServiceEndpoint
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

internal class ConfigStorage(internal val context: Context) : PreferencesFactory, ConfigStore {

    /**
     * Created once with the class; when createPreferences gives null, loadConfig returns null and
     * saveConfig writes nothing.
     */
    private val prefs = createPreferences(context, 1) {
        context.getSharedPreferences(
            ConfigPreferencesProvider.FILENAME,
            Context.MODE_PRIVATE
        )
    }
    /**
     * Guards only the SharedPreferences access; parsing and serializing run outside it.
     */
    private val lock = ReentrantReadWriteLock()

    /** Retries the creation through SharedPrefsRetry, as the other preference stores do. */
    override fun createPreferences(context: Context, i: Int, function0: () -> SharedPreferences): SharedPreferences? =
        SharedPrefsRetry.createWithRetry(this, context, i, function0)

    /**
     * A missing key yields the empty default, and text that neither parser can read ends as null,
     * so callers get null rather than an exception from parsing.
     */
    override fun loadConfig(partnerID: String): ConfigModel? {
        var storedConfig: ConfigEntity? =
            lock.read { prefs?.getString("sid_config", "") }?.let {
                val kotlinXResult = runCatching {
                    NetworkConfig.getDefaultStore().decodeFromString<ConfigEntity?>(it)
                }
                val parsedModelFromKotlinX: ConfigEntity? = kotlinXResult.getOrNull()
                if (parsedModelFromKotlinX == null) {
                    Logger2.logWarning(
                        "PARSER", "Kotlin serializer couldn't " +
                                "deserialize ${ConfigEntity::class.java} - $it \nCause: ${kotlinXResult.exceptionOrNull()}"
                    )
                }
                // fall back to Gson
                parsedModelFromKotlinX ?: run {
                    val gsonResult = runCatching {
                        NetworkConfig.getDefaultConfig().fromJson(it, ConfigEntity::class.java)
                    }
                    gsonResult.getOrNull() ?: run {
                        Logger2.logWarning(
                            "PARSER", "Gson couldn't " +
                                    "deserialize ${ConfigEntity::class.java} - $it \nCause: ${gsonResult.exceptionOrNull()}"
                        )
                        null
                    }
                }
            }
        // Conversion runs only when parsing produced an entity; partnerID is used here and nowhere
        // else in the load.
        val result: ConfigModel? = storedConfig?.let { LinkResolver.buildRequest(it, partnerID) }
        Logger2.logInfo("CONFIG_STORAGE", "Запрошен - $storedConfig")
        Logger2.logInfo("CONFIG_STORAGE", "Преобразован - $result")
        return result
    }

    override fun saveConfig(config: ConfigResponse, stand: ServiceEndpoint) {
        val currentConfig: ConfigEntity = LinkResolver.createConfig(config, stand)

        val kotlinXResult = runCatching {
            NetworkConfig.getDefaultStore().encodeToString(currentConfig)
        }
        // If kotlinx fails, Gson is tried; if both fail, the empty string is stored, which
        // loadConfig later cannot turn into an entity and so returns null.
        val currentJson: String = kotlinXResult.getOrNull() ?: run {
            Logger2.logWarning(
                "PARSER", "Kotlin serializer couldn't serialize " +
                        "${ConfigEntity::class.java} - $currentConfig \nCause: ${kotlinXResult.exceptionOrNull()}"
            )
            // fall back to Gson
            val gsonResult = runCatching {
                NetworkConfig.getDefaultConfig().toJson(currentConfig)
            }
            gsonResult.getOrNull() ?: run {
                Logger2.logWarning(
                    "PARSER", "Gson couldn't serialize " +
                            "${ConfigEntity::class.java} - $currentConfig \nCause: ${gsonResult.exceptionOrNull()}"
                )
                null
            } ?: ""
        }

        lock.write {
            // apply writes to disk asynchronously, so the lock covers the in-memory edit, not the
            // disk write.
            prefs?.edit()?.putString("sid_config", currentJson)?.apply()
        }
        Logger2.logInfo("CONFIG_STORAGE", "Сохранен - $currentConfig")
    }

}
