/*
 * Wraps an auth token string and converts it to and from a property map keyed by AUTH_TOKEN.
 */
package ru.selranex.backgroundphotoupload.domain.entity

data class AuthToken(
    var authToken: String,
) {

    companion object {
        const val AUTH_TOKEN = "authToken"
    }

    constructor(properties: Map<String, Any?>) : this(
        properties[AUTH_TOKEN].toString(),
    )

    fun properties(): Map<String, Any> {
        return mapOf(
            AUTH_TOKEN to authToken,
        )
    }
}
