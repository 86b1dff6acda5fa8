package app.di

import okhttp3.OkHttpClient

/**
 * Holds the OkHttp client of the auth calls, set up by [httpConfigurator] when first used.
 */
class AuthRepository(private val httpConfigurator: HttpConfigurator) {

    /** One client for every auth call; logging is set up before the connection. */
    val client: OkHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Runs once under the lazy lock, so concurrent first callers share one client and its
        // pool.
        val builder = OkHttpClient.Builder()
        httpConfigurator.loggingInterceptor(builder)
        httpConfigurator.connectionHelper(builder)
        builder.build()
    }
}
