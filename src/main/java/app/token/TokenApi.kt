/*
 * Exchanges an auth token for a push token and invalidates push tokens through a remote service
 * over OkHttp. Each method builds a JSON POST to a URL under v1/projects/<projectId>, using the
 * scheme, host and optional port from the injected provider. It then reads the body on
 * Dispatchers.IO and checks it for an error body before looking at the HTTP status. Every
 * exception is turned into a failed Result. The only state is the constructor values, so calls may
 * come in any order.
 */
package app.token

import com.vk.push.common.HostInfoProvider
import com.vk.push.common.clientid.ClientId
import com.vk.push.core.network.exception.VkpnsRequestException
import com.vk.push.core.network.exception.VkpnsRequestWithErrorBodyException
import com.vk.push.core.network.model.ResponseError
import com.vk.push.core.network.utils.await
import com.vk.push.core.network.utils.hasErrorBody
import com.vk.push.core.network.utils.parseErrorResponse
import com.vk.push.core.network.utils.toJsonRequestBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.PushToken
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

internal class TokenApi(
    private val okHttpClient: OkHttpClient,
    private val projectId: String,
    private val hostInfoProvider: HostInfoProvider
) {

    suspend fun createToken(token: String, clientId: ClientId?): Result<PushToken> {
        // putOpt skips a key whose value is null, so a null clientId sends only auth_token.
        val jsonBody: String = JSONObject()
            .put("auth_token", token)
            .putOpt("client_id", clientId?.clientIdValue)
            .putOpt("client_id_type", clientId?.clientIdType)
            .toString()
        val requestBody: RequestBody = jsonBody.toJsonRequestBody()
        val url: HttpUrl = HttpUrl.Builder()
            .scheme(hostInfoProvider.scheme)
            .host(hostInfoProvider.host)
            .apply {
                // The port is set only when the provider supplies one; otherwise HttpUrl uses the
                // scheme's default, such as 443 for https.
                hostInfoProvider.port?.let { port(it) }
            }
            .addPathSegments("v1/projects")
            .addPathSegment(projectId)
            .addPathSegment("token:new")
            .build()
        val request: Request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()
        val call: Call = okHttpClient.newCall(request)

        try {
            val response: Response = call.await()
            // string() reads the whole body and blocks, hence the IO dispatcher; a missing body
            // becomes "" before the error check.
            val responseBody: String = withContext(Dispatchers.IO) {
                response.body?.string().orEmpty()
            }
            // The error body is checked first, so a body that carries an error fails even on a 2xx
            // status, and its code is used instead of the HTTP code.
            if (responseBody.hasErrorBody()) {
                val error: ResponseError = responseBody.parseErrorResponse()
                throw VkpnsRequestWithErrorBodyException(error.toString(), error.code)
            }
            if (response.isSuccessful) {
                // A non-JSON body or a missing "token" key makes these calls throw, and the catch
                // below turns that into a failure.
                val jsonResponse: JSONObject = JSONObject(responseBody)
                return Result.success(
                    PushToken(value = jsonResponse.getString(/* name = */ "token"))
                )
            } else {
                throw VkpnsRequestException(response.message, response.code)
            }
        } catch (e: Exception) {
            // Network errors, parse errors and the two request exceptions above all come back as
            // Result.failure instead of being rethrown.
            return Result.failure(e)
        }
    }

    /**
     * Uses the same URL building and error handling as createToken, but posts {"token": ...} to
     * token:invalidate.
     */
    suspend fun invalidateToken(token: String): Result<Unit> {
        val jsonBody: String = JSONObject()
            .put("token", token)
            .toString()
        val requestBody: RequestBody = jsonBody.toJsonRequestBody()
        val url: HttpUrl = HttpUrl.Builder()
            .scheme(hostInfoProvider.scheme)
            .host(hostInfoProvider.host)
            .apply {
                hostInfoProvider.port?.let { port(it) }
            }
            .addPathSegments("v1/projects")
            .addPathSegment(projectId)
            .addPathSegment("token:invalidate")
            .build()
        val request: Request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()
        val call: Call = okHttpClient.newCall(request)

        try {
            val response: Response = call.await()

            val responseBody: String = withContext(Dispatchers.IO) {
                response.body?.string().orEmpty()
            }
            if (responseBody.hasErrorBody()) {
                val error: ResponseError = responseBody.parseErrorResponse()
                throw VkpnsRequestWithErrorBodyException(error.toString(), error.code)
            }
            // Success needs only a 2xx status and no error body; the response body is never
            // parsed.
            if (response.isSuccessful) {
                return Result.success(Unit)
            } else {
                throw VkpnsRequestException(response.message, response.code)
            }
        } catch (e: Exception) {
            return Result.failure(e)
        }
    }
}
