package ru.selranex.friendsonmap

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The friends-on-map servers on this machine: the casino (POST /api/1.1/user/info) and avatar
 * files. One server for the whole test run, as CasinoRetrofitClient keeps the first base URL.
 */
object LocalCasino {
    /**
     * token is the request's "token" header, or null without one; the body is read as UTF-8 text.
     */
    class Request(val path: String, val token: String?, val body: String)

    /**
     * The server thread adds while the test thread reads, hence a concurrent list.
     */
    val requests = CopyOnWriteArrayList<Request>()
    /**
     * Set on the test thread and read on the server thread.
     */
    @Volatile var infoResponseCode = 200
    /**
     * A plain map read from the server thread: fill it before the requests that fetch these files.
     */
    val files = HashMap<String, ByteArray>()

    /**
     * Lazy: the server starts on the first read of url and then serves every test class.
     */
    private val server: HttpServer by lazy {
        // Port 0 lets the system pick a free port; url reads it back.
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val path = exchange.requestURI.path
                requests.add(Request(path, exchange.requestHeaders.getFirst("token"), exchange.requestBody.readBytes().decodeToString()))
                val file = files[path]
                // The info path always answers with infoResponseCode, even if a file is registered
                // under it.
                val code = if (path == "/api/1.1/user/info") infoResponseCode else if (file != null) 200 else 404
                // A length of -1 sends no body.
                exchange.sendResponseHeaders(code, if (file != null) file.size.toLong() else -1)
                file?.let { exchange.responseBody.write(it) }
                exchange.close()
            }
            start()
        }
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun reset() {
        requests.clear()
        infoResponseCode = 200
    }

    /** The info requests that reached the casino, waiting up to [timeoutMs] for [count] of them. */
    fun infoRequests(count: Int = 1, timeoutMs: Long = 20000): List<Request> {
        val end = System.currentTimeMillis() + timeoutMs
        // Polls every 20 ms. On timeout it returns the fewer requests that arrived, and it can
        // return more than count, so callers check the size.
        while (System.currentTimeMillis() < end && requests.count { it.path == "/api/1.1/user/info" } < count) {
            Thread.sleep(20)
        }
        return requests.filter { it.path == "/api/1.1/user/info" }
    }
}

/** The state the core leaves in the shared settings: the feature on and a signed-in user. */
fun enableFriendsOnMap(context: android.content.Context, enabled: Boolean = true) {
    // commit() writes at once, so the values are in place before the activity or workers read
    // them.
    ru.selranex.androidhelpers.SharedPreferencesHelper.getQAndroidSharedPreference(context).edit()
        .putBoolean("FriendsOnMapEnabled", enabled)
        .putString("AuthToken", "token-1")
        .putString("AppInstanceId", "instance-1")
        .commit()
}

/** Waits up to 20 s for work on other threads to make [condition] true. */
fun waitFor(condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 20000
    // The condition is checked once more after the deadline, so a late success still counts.
    while (!condition() && System.currentTimeMillis() < end) Thread.sleep(50)
    return condition()
}

/** Plays Play services handing a fix to the location provider's callback. */
fun deliverFix(lat: Double, lon: Double) {
    val provider = org.koin.core.context.GlobalContext.get()
        .get<ru.selranex.friendsonmap.domain.repository.ILocationInfoProvider>() as ru.selranex.friendsonmap.data.platform.LocationInfoProviderImpl
    // A Kotlin by-lazy property keeps its delegate in the field "<name>$delegate"; reading value
    // makes the callback if it does not exist yet.
    val delegate = provider.javaClass.getDeclaredField("locationCallback\$delegate").apply { isAccessible = true }.get(provider) as Lazy<*>
    (delegate.value as com.google.android.gms.location.LocationCallback).onLocationResult(com.google.android.gms.location.LocationResult.create(
        listOf(android.location.Location("fused").apply { latitude = lat; longitude = lon; time = 1L })))
}
