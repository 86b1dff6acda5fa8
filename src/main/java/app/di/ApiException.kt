package app.di

/**
 * An error the SID server answered a request with; [httpCode] is the code it reported.
 */
open class ApiException(
    val httpCode: Int,
) : Exception("HTTP error $httpCode")
