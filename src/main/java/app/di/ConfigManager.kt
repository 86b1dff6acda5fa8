/*
 * Decides whether a URL is blacklisted, but first makes sure the config in RAM is fresh. It
 * reloads through the caller's loadConfig job when the config's stand differs from the app mode,
 * when no cache time exists, or when the cache is from another calendar day. Only a same-day cache
 * grades the app version against the config's version data, logs a message for that grade, and
 * treats an ERROR status as blacklisted.
 */
package app.di

import android.content.Context
import android.util.Log
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Job

class ConfigManager(
    val coroutineScopes: CoroutineScopes,
    val generalRamStorage: GeneralRamStorage,
    val configRamStorage: ConfigProvider,
    val configInternalStorage: ConfigStore,
    private val globalAnalytic: AnalyticsHolder,
    private val appContext: Context
) {

    /**
     * Compared as a plain String, so the ordering against warningVersion and currentVersion is
     * lexicographic: "1.10.0" sorts before "1.6.0".
     */
    private val currentApplicationVersion = "1.6.0-cs"
    var reloadRequired = false

    suspend operator fun invoke(localStorageUrl: String, loadConfig: () -> Job): Boolean {
        val configData = (configRamStorage as ConfigRamStore).getConfig()
        val cacheTime = configData.cacheTime
        val configStand = configData.stand
        val appStand = (generalRamStorage as GeneralRamStorage2).getModeFlow().value
        val currentTime = Calendar.getInstance().timeInMillis
        var isUrlBlacklisted: Boolean

        if (configStand != appStand) {
            Logger2.logDebug(
                tag = "CheckConfigUseCase",
                message = "Reload config cause config is not same"
            )

            // join suspends until the reload finishes, so isBlacklisted below reads the newly
            // loaded blackList rather than the previous one.
            loadConfig().join() // дожидаемся загрузки конфига

            isUrlBlacklisted = isBlacklisted(localStorageUrl.lowercase())
        } else {
            // кэша нет, загружаем конфиг из сети
            if (cacheTime == -1L) {
                Logger2.logDebug(
                    tag = "CheckConfigUseCase",
                    message = "Start loading config from network no cache"
                )

                loadConfig.invoke().join() // дожидаемся загрузки конфига

                isUrlBlacklisted = isBlacklisted(localStorageUrl.lowercase())
            } else {
                // Compares calendar day and year in the default time zone, not elapsed time: a
                // cache stamped 23:59 counts as expired at 00:01 the next day.
                val currentDate = Calendar.getInstance().apply { time = Date(currentTime) }
                val cacheDate = Calendar.getInstance().apply { time = Date(cacheTime) }

                if (currentDate.get(Calendar.DAY_OF_YEAR) == cacheDate.get(Calendar.DAY_OF_YEAR)
                    && currentDate.get(Calendar.YEAR) == cacheDate.get(Calendar.YEAR)) {
                    Logger2.logDebug(
                        tag = "CheckConfigUseCase",
                        message = "Start check by config from cache"
                    )

                    val currentVersion = configData.versionData.androidCheck

                    // The first matching branch wins: errorSet membership, then at or below
                    // warningVersion, then below currentVersion. With warningVersion "1.5.0" and
                    // currentVersion "1.7.0", "1.6.0" yields INFO.
                    val status = when {
                        currentApplicationVersion in currentVersion.errorSet -> VersionStatus.ERROR

                        currentApplicationVersion <= currentVersion.warningVersion -> VersionStatus.WARNING

                        currentApplicationVersion < currentVersion.currentVersion -> VersionStatus.INFO

                        else -> VersionStatus.CURRENT
                    }


                    if(status != VersionStatus.CURRENT){
                        val message = appContext.getString(
                            status.messageRes,
                            currentApplicationVersion
                        )

                        when(status){
                            VersionStatus.ERROR -> Log.e("CONFIG", message)

                            VersionStatus.WARNING -> Logger2.logWarning(tag = "CONFIG", message = message)

                            VersionStatus.INFO -> Logger2.logInfo(tag = "CONFIG", message = message)

                            VersionStatus.CURRENT -> Unit
                        }
                    }

                    // Only this same-day branch folds the version check into the result; the
                    // reload branches return the blacklist match alone.
                    isUrlBlacklisted = isBlacklisted(localStorageUrl.lowercase()) || status == VersionStatus.ERROR
                } else {
                    Logger2.logDebug(
                        tag = "CheckConfigUseCase",
                        message = "Start loading config from network expired cache"
                    )

                    loadConfig().join() // дожидаемся загрузки конфига

                    isUrlBlacklisted = isBlacklisted(localStorageUrl.lowercase())
                }
            }
        }

        return isUrlBlacklisted
    }

    private fun isBlacklisted(url: String): Boolean {
        // Entries are lowercased and compared for exact equality with url, which callers have
        // already lowercased, so the match ignores case only.
        val checkUrl = (configRamStorage as ConfigRamStore).getConfig().blackList.any { it.lowercase() == url }

        if (checkUrl) {
            // Логируем заблокированную кнопку
            val generalBlockedData =
                ButtonBlocked(
                    "blocked",
                    "android_$currentApplicationVersion",
                    (globalAnalytic.generalRamStorage as GeneralRamStorage2).getUrl(),
                    AppInfo.getVersionName(),
                    "BUTTON"
                )

            AnalyticsTracker.track(generalBlockedData)
        }

        return checkUrl
    }
}
