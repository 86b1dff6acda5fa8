/*
 * Applies client settings to an OkHttp builder: 15-second connect, read and write timeouts,
 * followed redirects and retry on connection failure. When TrustManagerHolder can provide a trust
 * manager, it also adds a TLS socket factory built on that manager. The helper objects are each
 * built with this configurator passed in.
 */
package app.di

import java.security.SecureRandom
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager

import okhttp3.OkHttpClient

public class OkHttpConfigurator(
    val logProvider: LogProvider,
    private val trustHolder: TrustManagerHolder
) : HttpConfigurator {

    public override val loggingInterceptor: OkHttpConfigurator2 = OkHttpConfigurator2(this)
    private val retryInterceptor: HttpClientConfigurer = HttpClientConfigurer(this)
    public override val connectionHelper: ConnectionHelper = ConnectionHelper(this)
    public fun configureClient(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        builder.connectTimeout(15000L, TimeUnit.MILLISECONDS)
            .readTimeout(15000L, TimeUnit.MILLISECONDS)
            .writeTimeout(15000L, TimeUnit.MILLISECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
        // The trust manager is created once from the holder's key store and cached back in the
        // holder. Any exception yields null, and the builder then keeps OkHttp's default TLS
        // setup.
        val trustManager = kotlin.runCatching {
            trustHolder.trustManager ?: trustHolder.createTrustManager(trustHolder.keyStore)
                .also {
                    trustHolder.trustManager = it
                }
        }
            .getOrNull()
        if (trustManager != null) {
            val sslContext = SSLContext.getInstance("TLS")
            // Null key managers mean no client certificate is offered. Only the chosen trust
            // manager decides which servers are accepted.
            sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
            val sc = sslContext.socketFactory

            // Passing the same trust manager that built the factory keeps OkHttp's certificate
            // handling in line with the sockets it opens.
            builder.sslSocketFactory(sc, trustManager)

        }

        builder.retryOnConnectionFailure(true)
        return builder
    }

}
