/*
 * Turns an OkHttp response and a separately held status code into an ErrorResponse when invoked.
 */
package app.di

import okhttp3.Response

class ErrorResponseProvider(
    private val statusHolder: kotlin.jvm.internal.Ref.IntRef,
    private val response: Response,
): () -> ErrorResponse {
    /**
     * The status is read from the IntRef at call time, so a value written to it after construction
     * is the one used. errorCode is null when the x-elk-error-code header is absent.
     */
    override fun invoke(): ErrorResponse {
        return ErrorResponse(
            message = this.response.message,
            code = this.statusHolder.element,
            errorCode = this.response.headers["x-elk-error-code"]
        )
    }
}
