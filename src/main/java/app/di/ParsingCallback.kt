/*
 * Turns an OkHttp async callback into a resume of a suspended continuation with an
 * ApiResult<ConfigResponse>. onResponse first records the response and status code in the shared
 * Ref holders. An unsuccessful code resumes with ErrorResponseProvider's result. Otherwise the
 * whole body is read, gunzipped when Content-Encoding says so, and decoded with kotlinx
 * serialization, with Gson as a fallback. If both decoders fail, it also resumes with the
 * provider's error. onFailure builds an ErrorResponse from the exception message and whatever code
 * the ref already holds.
 */
package app.di

import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets.UTF_8
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.Response
import okio.Buffer
import okio.GzipSource

class ParsingCallback(
    private val continuation: Continuation<ApiResult<ConfigResponse>>,
    private val statusCodeRef: Ref.IntRef,
    private val responseRef: Ref.ObjectRef<Response?>
) : Callback {
    override fun onResponse(call: Call, response: Response) {
        // The refs are shared with whoever created this callback, so the response and code stay
        // visible outside it.
        this.responseRef.element = response
        this.statusCodeRef.element = response.code

        // The provider is created up front, but it is only invoked on the error paths below.
        val errorResponseProvider = ErrorResponseProvider(this.statusCodeRef, response)

        if (!response.isSuccessful) {
            continuation.resume(errorResponseProvider())
            return
        }

        val headers: Headers = response.headers
        val body = response.body
        body?.let {
            val bodySource = body.source()
            // Requesting Long.MAX_VALUE makes the source pull the whole body into its buffer
            // before anything is decoded.
            bodySource.request(Long.MAX_VALUE)
            val jsonSource = bodySource.buffer

            // The comparison ignores case, so "GZIP" matches; a missing header gives null and
            // takes the plain branch.
            val tmpBuffer = if ("gzip".equals(headers["Content-Encoding"], true)) {
                GzipSource(jsonSource).use { gzippedResponse ->
                    Buffer().apply { writeAll(gzippedResponse) }
                }
            } else {
                jsonSource
            }

            // A Content-Type of "application/json; charset=ISO-8859-1" yields ISO-8859-1; a
            // missing header or parameter falls back to UTF-8.
            val charset: Charset = body.contentType()?.charset(UTF_8) ?: UTF_8
            val bodyAsJSON = tmpBuffer.readString(charset).toString()

            // runCatching turns any decode exception into a null result, which the fallback below
            // then handles.
            val kotlinResult = kotlin.runCatching {
                NetworkConfig.defaultStore.decodeFromString(
                    deserializer = ConfigResponse.serializer(),
                    string = bodyAsJSON
                )
            }
            var parsed: ConfigResponse? = kotlinResult.getOrNull()

            if (parsed == null) {
                Logger2.logWarning(
                    "PARSER",
                    "Kotlin serializer couldn't deserialize ${ConfigResponse::class.java} - $bodyAsJSON \nCause: ${kotlinResult.exceptionOrNull()}"
                )
            }

            if (parsed == null) {
                // Gson runs only when the kotlinx decode failed; Gson returns null for an empty
                // body, which also ends in the error result.
                val gsonResult = kotlin.runCatching {
                    NetworkConfig.defaultConfig.fromJson(
                        bodyAsJSON,
                        ConfigResponse::class.java
                    )
                }
                parsed = gsonResult.getOrNull()

                if (parsed == null) {
                    Logger2.logWarning(
                        "PARSER",
                        "Gson couldn't deserialize ${ConfigResponse::class.java} - $bodyAsJSON \nCause: ${gsonResult.exceptionOrNull()}"
                    )
                }

                if (parsed == null) {
                    continuation.resume(
                        errorResponseProvider()
                    )
                    return
                }
            }

            // The body is closed only on this success path, reached through responseRef, which
            // holds this same response.
            responseRef.element?.body?.close()
            continuation.resume(
                ResponseResult(
                    code = statusCodeRef.element,
                    response = parsed
                )
            )
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        // This callback sets the ref only in onResponse, so here it holds whatever value the
        // caller stored before the call.
        val code = statusCodeRef.element
        continuation.resume(
            ApiResult.ErrorResponse(
                msg = e.message ?: "Error message was empty",
                statusCode = code,
                exception = null
            )
        )
    }
}
