package app.di

/**
 * A response that arrived with a non-2xx status (or a body no parser could read): the HTTP
 * message, the status code and the server's "x-elk-error-code" header, when sent.
 */
data class ErrorResponse(
    val message: String,
    val code: Int,
    val errorCode: String?,
) : ApiResult<Nothing>
