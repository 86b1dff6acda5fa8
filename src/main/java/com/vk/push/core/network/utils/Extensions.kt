/*
 * Starts a URL builder from the provider's scheme, host and optional port.
 */
package com.vk.push.core.network.utils

import com.vk.push.common.HostInfoProvider
import okhttp3.HttpUrl

internal val HostInfoProvider.hostInfoHttpBuilder: HttpUrl.Builder
    get() = HttpUrl.Builder()
        .scheme(scheme)
        .host(host)
        .let {
            val hostPort = port
            // A null port leaves the scheme default, e.g. 443 for https.
            if (hostPort == null) it else it.port(hostPort)
        }
