package app.di

/**
 * The HTTP method a request is built with (see RequestHeaders.setBody): GET sends no body, POST
 * sends the serialized body.
 */
enum class RequestMethod {
    /**
     * Only POST carries the serialized body; a GET request is built without one.
     */
    GET,
    POST,
}
