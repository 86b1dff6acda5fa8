package app.di

import okhttp3.Interceptor

/**
 * Holds the HTTP logging interceptor that OkHttpConfigurator2 adds to every SDK client.
 */
class LogProvider {
    /**
     * Made once per provider; every client it is added to shares this one interceptor.
     */
    val interceptor: Interceptor = HttpLoggingInterceptorFactory()
}
