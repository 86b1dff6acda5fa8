package app.di

/**
 * A successful call: the HTTP status code and the parsed body.
 */
data class ResponseResult<out T>(
    val code: Int,
    val response: T,
) : ApiResult<T>
