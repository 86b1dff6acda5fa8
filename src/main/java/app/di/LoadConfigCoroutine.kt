package app.di

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class LoadConfigCoroutine(
    private val delayMillis: Long,
    private val useCase: ConfigDependencies
) {
    suspend fun CoroutineScope.invoke() {
        delay(delayMillis)

        val generalRamStorage = useCase.generalRamStorage as GeneralRamStorage2

        // Waits for both jobs so the URL and app mode read below reflect finished collection and
        // pending work; a null job is skipped.
        generalRamStorage.collectionJob?.join()
        generalRamStorage.pendingJob?.join()
        val stand = generalRamStorage.appMode


        // Only ResponseResult stores anything; on ErrorResponse neither RAM nor internal storage changes,
        // so the previous config stays in use.
        when (val response = (useCase.configRepository as AnalyticProviderResult).load()) {
            is ResponseResult -> {
                val config = response.response

                // The stand captured above is stored with the config, which lets ConfigManager
                // compare it against the app mode later.
                val configData = config.createRequest(generalRamStorage.getUrl(), stand)

                // Сохраняем данные в RAM
                (useCase.configRamStorage as ConfigRamStore).setConfig(configData)

                // Сохраняем данные во внутреннее хранилище
                (useCase.configInternalStorage as ConfigStorage).saveConfig(config, stand)

                Logger2.logInfo(
                    tag = "LoadConfigUseCase",
                    message = "Config was loaded"
                )
            }

            is ErrorResponse -> Log.e("LoadConfigUseCase", response.message)
        }
    }
}
