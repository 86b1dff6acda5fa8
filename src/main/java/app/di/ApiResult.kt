package app.di

/**
 * What a network call hands back to its suspended caller: the parsed body with its status code
 * ([ResponseResult]) or an error. [ErrorResponse] (built by ErrorResponseProvider from a non-2xx
 * response) is the error for a response that arrived; [ApiResult.ErrorResponse] is the one for a
 * call that failed before any response.
 */
interface ApiResult<out T> {

    /** The call failed without a response (I/O error); statusCode is the last one stored. */
    data class ErrorResponse(
        val msg: String,
        val statusCode: Int,
        val exception: Throwable?,
    ) : ApiResult<Nothing>
}
