package app.di

import okhttp3.OkHttpClient

/**
 * Builds a new OkHttpClient.Builder on each call, set up by the container's HttpConfigurator
 * (logging interceptor, timeouts, redirects, TLS trust manager, retries).
 */
class OkHttpClientBuilderFactory(private val container: DiContainer) : () -> OkHttpClient.Builder {

    override fun invoke(): OkHttpClient.Builder {
        val configurator = container.resolve(HttpConfigurator::class.java)
        // Only connectionHelper runs on the new builder; it is returned unbuilt, so callers can
        // add to it.
        return OkHttpClient.Builder().also { builder ->
            configurator.connectionHelper.invoke(builder)
        }
    }
}
