package app.di

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Request
import okhttp3.Response
import app.di.RequestHeaders.addHeaders

/**
 * The config repository: loads the SDK config over the HTTP connector held by [connectorHolder].
 */
class AnalyticProviderResult(
    val connectorHolder: ConnectorHolder,
) {
    /**
     * Fetches the config from the active server ([ServerEndpoints]) and hands back the parsed
     * body ([ParsingCallback]) or the error; cancelling the caller cancels the call.
     */
    suspend fun load(): ApiResult<ConfigResponse> = suspendCancellableCoroutine { continuation ->
        val request = Request.Builder()
            .url(ServerEndpoints.buildUrl(configPath))
            .apply { addHeaders() }
            .get()
            .build()
        // Each load makes its own call on the shared client, so a second load never reuses the
        // first one's call.
        val call = connectorHolder.okConnector.okHttpClientProvider.client.newCall(request)
        // Registered before enqueue, so cancelling the caller at any point also cancels the HTTP
        // call.
        continuation.invokeOnCancellation { call.cancel() }
        // Fresh status and response holders per call, so concurrent loads never share them.
        call.enqueue(ParsingCallback(continuation, Ref.IntRef(), Ref.ObjectRef<Response?>()))
    }

    /**
     * Volatile, so a path set on one thread is seen by the next load on any thread.
     */
    companion object {
        /** The config's path under the server's base URL; empty means the base URL itself. */
        @Volatile
        var configPath: String = ""
    }
}
