package app.di

import okhttp3.OkHttpClient

class ConnectionHelper(private val config: OkHttpConfigurator) : Function1<OkHttpClient.Builder, Any?> {

    override fun invoke(builder: OkHttpClient.Builder): Any? {
        builder.addInterceptor(config.logProvider.interceptor)
        // Runs after builder.addInterceptor, so configureClient receives the builder already modified by it.
        return config.configureClient(builder)
    }
}
