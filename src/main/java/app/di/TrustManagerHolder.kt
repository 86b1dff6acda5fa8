package app.di

import java.security.KeyStore
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Keeps the trust manager the SDK's HTTP client and web view check server certificates with. It is
 * made on first use from [keyStore] and cached in [trustManager] by the callers.
 */
class TrustManagerHolder(
    /** The certificates to trust; null trusts the platform's own CA store. */
    val keyStore: KeyStore? = null,
) {
    /** The trust manager made for [keyStore], once made. */
    @Volatile
    var trustManager: X509TrustManager? = null

    /** The certificate source the web view builds its trust manager from; the same [keyStore]. */
    val certificateSource: KeyStore? get() = keyStore

    /** A trust manager that trusts the certificates of [source]; throws if the platform offers none. */
    fun createTrustManager(source: KeyStore?): X509TrustManager {
        // The algorithm is the platform's default one.
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null source makes the factory use the platform's default CA store.
        factory.init(source)
        // A factory may return several managers; only the first X509 one is used.
        return factory.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
            ?: throw IllegalStateException("No X509TrustManager in ${factory.trustManagers.contentToString()}")
    }
}
