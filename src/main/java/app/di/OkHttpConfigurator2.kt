package app.di

import okhttp3.OkHttpClient

/**
 * Конфигуратор OkHttpConfigurator, используемый для настройки OkHttpClient.Builder.
 *
 * @property pair Пара зависимостей (DependencyPair), включающая LogProvider и TrustManagerHolder.
 */
class OkHttpConfigurator2(private val pair: OkHttpConfigurator) : (OkHttpClient.Builder) -> Any {
    /**
     * Функция, конфигурирующая OkHttpClient.Builder.
     *
     * @param it Строитель OkHttpClient, который будет сконфигурирован.
     * @return Результат конфигурации OkHttpClient.Builder.
     */
    override fun invoke(it: OkHttpClient.Builder): Any {
        // Добавление интерцептора логирования к строителю OkHttpClient.
        it.addInterceptor(pair.logProvider.interceptor)
        // Применение конфигурации OkHttpConfigurator к строителю OkHttpClient.
        return pair.configureClient(it)
    }
}
