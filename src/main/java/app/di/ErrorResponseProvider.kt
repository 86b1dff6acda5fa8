package app.di

import okhttp3.Response

class ErrorResponseProvider(
    private val statusHolder: kotlin.jvm.internal.D_2,
    private val response: Response,
): () -> ErrorResponse {
    /**
     * The error code is read from the "x-elk-error-code" response header; the status code comes
     * from statusHolder.
     */
    override fun invoke(): ErrorResponse {
        return ErrorResponse(
            message = this.response.A(),
            code = this.statusHolder.a,
            errorCode = this.response.y().a("x-elk-error-code")
        )
    }
}
