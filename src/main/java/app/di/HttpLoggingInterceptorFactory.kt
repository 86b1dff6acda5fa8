/*
 * Builds an OkHttp logging interceptor that writes BASIC-level request and response summary lines
 * to HttpLogger.
 */
package app.di

import okhttp3.logging.HttpLoggingInterceptor

internal object HttpLoggingInterceptorFactory : Function0<HttpLoggingInterceptor> {
    override fun invoke(): HttpLoggingInterceptor =
        HttpLoggingInterceptor(HttpLogger).apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
}
