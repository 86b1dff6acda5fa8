package ru.selranex.backgroundphotoupload.data.platform

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * A local backend on 127.0.0.1: answers each "METHOD path" with the (code, body) given, 404 otherwise;
 * code 0 drops the connection unanswered.
 */
class TestServer(private val answer: (String) -> Pair<Int, String>?) {
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val bodies: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * Port 0 lets the system pick a free port, which url reads back; backlog 0 takes the default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val call = "${ex.requestMethod} ${ex.requestURI.path}"
            val body = ex.requestBody.readBytes()
            // Logged as "METHOD path <Chunk-Number><Auth-Token> <body size>", for example "PUT /up
            // 2tok 2"; a missing header adds nothing.
            requests.add("$call ${ex.requestHeaders.getFirst("Chunk-Number") ?: ""}${ex.requestHeaders.getFirst("Auth-Token") ?: ""} ${body.size}")
            bodies.add(String(body))
            val (code, text) = answer(call) ?: (404 to "")
            // Closing without sending headers makes the client see a dropped connection.
            if (code == 0) return@createContext ex.close()
            val bytes = text.toByteArray()
            // A length of -1 means no response body, and a 204 never sends one.
            ex.sendResponseHeaders(code, if (code == 204 || bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty() && code != 204) ex.responseBody.write(bytes)
            ex.close()
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"
    fun stop() = server.stop(0)
}

/** Runs the main looper until [cond] holds; fails naming [what] after 15 s. */
fun waitFor(what: () -> String, cond: () -> Boolean) {
    // The condition is checked before each sleep, so one that already holds returns at once;
    // idling the main looper lets posted callbacks run.
    val end = System.currentTimeMillis() + 15000
    while (!cond()) {
        assertTrue("timed out waiting for ${what()}", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
