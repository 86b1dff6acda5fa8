/*
 * Builds OkHttp clients that use one timeout for connecting, writing and reading, optionally retry
 * on connection failure, and append the caller's interceptors in order. Proxy choice goes through
 * the system default selector.
 */
package com.vk.push.core.network.http

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.concurrent.TimeUnit

object HttpClientFactory {
    /**
     * Seconds; applied separately to each of the three timeouts.
     */
    private const val DEFAULT_TIMEOUT_SEC = 60L

    fun create(
        timeoutSec: Long = DEFAULT_TIMEOUT_SEC,
        retryOnConnectionFailure: Boolean = true,
        vararg interceptors: Interceptor
    ): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(timeoutSec, TimeUnit.SECONDS)
        .writeTimeout(timeoutSec, TimeUnit.SECONDS)
        .readTimeout(timeoutSec, TimeUnit.SECONDS)
        .retryOnConnectionFailure(retryOnConnectionFailure)
        .proxySelector(object : ProxySelector() {
            // Failure reports are passed straight to the system selector.
            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) =
                getDefault().connectFailed(uri, sa, ioe)

            // Falls back to a direct connection when the system selector fails
            override fun select(uri: URI): List<Proxy> = try {
                getDefault().select(uri)
            } catch (e: Throwable) {
                listOf(Proxy.NO_PROXY)
            }
        })
        .apply {
            // Added as application interceptors, so they run in vararg order before the network
            // call is made.
            interceptors().addAll(interceptors)
        }
        .build()
}
