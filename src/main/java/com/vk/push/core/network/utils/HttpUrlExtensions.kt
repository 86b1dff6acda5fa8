/*
 * Appends each map entry as an encoded query parameter and returns the same builder for chaining.
 */
package com.vk.push.core.network.utils

import okhttp3.HttpUrl

internal fun HttpUrl.Builder.addQueryParams(params: Map<String, String>): HttpUrl.Builder {
    params.forEach { (key, value) ->
        addQueryParameter(key, value)
    }
    return this
}
