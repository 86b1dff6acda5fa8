package app.di

import okhttp3.OkHttpClient

/**
 * Sets up the builder of the SDK's OkHttp client: each member applies its part of the setup to the
 * builder it is handed.
 */
interface HttpConfigurator {
    /** Adds request/response logging to a builder. */
    val loggingInterceptor: (OkHttpClient.Builder) -> Any?

    /** Adds the connection setup (interceptors, timeouts, TLS, retries) to a builder. */
    val connectionHelper: (OkHttpClient.Builder) -> Any?
}
