/*
 * Supplies an OkHttp interceptor that stamps every outgoing request with a fresh random request
 * id, the given version name as User-Agent, and the package name.
 */
package com.vk.push.core.network.http

import okhttp3.Interceptor
import okhttp3.Response
import java.util.UUID

object HttpHeadersInterceptorFactory {
    const val DEFAULT_DEBUG_HEADER = "x-vkpns-request-id"

    private fun addRequestHeaders(
        versionName: String,
        packageName: String,
        chain: Interceptor.Chain
    ): Response {
        // header() replaces any existing value, so values the caller already set for these three
        // names are overwritten.
        val request = chain.request().newBuilder()
            .header(
                DEFAULT_DEBUG_HEADER,
                UUID.randomUUID().toString()
            )
            .header("User-Agent", versionName)
            .header("X-Vkpns-Package-Name", packageName)
            .build()
        return chain.proceed(request)
    }

    fun create(
        versionName: String,
        packageName: String
    ) = Interceptor { addRequestHeaders(versionName, packageName, it) }
}
