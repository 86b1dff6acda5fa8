package app.di

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/**
 * The client of the SDK's sign-in web views. Links the page opens are routed: app deeplinks
 * (non-web schemes) to [onLink], hosts outside the config's whitelist to [onNewWindow], PDF files
 * on whitelisted hosts to [onUrlChange]; other whitelisted pages load in the view. Page starts and ends go to [onLoad] (false,
 * then true) and to [onWebUrl] (url, false); a main-frame failure goes to [performError], to
 * [onWebUrl] (url, true) and to [onError]. A certificate the system rejects only as untrusted is still accepted when
 * [socketFactory], the SDK's own trust manager, trusts it.
 */
open class SecureWebViewClient(
    private val socketFactory: X509TrustManager?,
    private val onWebUrl: (String?, Boolean?) -> Unit,
    private val performError: (WebView, String, Boolean) -> Unit,
    private val onLink: (Uri) -> Unit,
    private val onUrlChange: (Uri) -> Unit,
    private val onNewWindow: (Uri) -> Unit,
    private val onLoad: (Boolean) -> Unit,
    private val onError: () -> Unit,
) : WebViewClient() {

    /**
     * Returning true stops the view from loading the link itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        route(request.url)

    /**
     * Older API levels call this String overload; both overloads go through route, so the rules
     * are the same.
     */
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = route(Uri.parse(url))

    /** True when the link was handed to a callback instead of loading in the view. */
    private fun route(uri: Uri): Boolean {
        // Lowercased so "HTTPS" counts as web; a link with no scheme counts as non-web and goes to
        // onLink.
        val scheme = uri.scheme?.lowercase()
        return when {
            scheme != "http" && scheme != "https" -> { onLink(uri); true }
            // Checked before the PDF test, so a PDF on a host outside the whitelist goes to
            // onNewWindow.
            !uri.isHostAllowed() -> { onNewWindow(uri); true }
            // A case-sensitive match on the whole URL, query included, so "a.pdf?x=1" and "a.PDF"
            // load in the view.
            uri.toString().endsWith(".pdf") -> { onUrlChange(uri); true }
            else -> false
        }
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // false marks the start of a load; onPageFinished sends true.
        onLoad(false)
        onWebUrl(url, false)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        onLoad(true)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        // Failures of sub-resources such as images or scripts are ignored; only the page itself
        // gets the error screen.
        if (request.isForMainFrame) {
            val url = request.url.toString()
            performError(view, url, true)
            onWebUrl(url, true)
            onError()
        }
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // Only a certificate rejected as untrusted can proceed; any other SSL error cancels the
        // load and shows the error.
        if (isTrusted(error)) {
            handler.proceed()
        } else {
            handler.cancel()
            performError(view, error.url, true)
            onError()
        }
    }

    /** Whether the SDK's trust manager accepts the certificate the system rejected. */
    private fun isTrusted(error: SslError): Boolean {
        val trustManager = socketFactory ?: return false
        // primaryError must be the untrusted error, and the hasError checks below reject a name
        // mismatch or bad dates that may come with it.
        if (error.primaryError != SslError.SSL_UNTRUSTED) return false
        if (error.hasError(SslError.SSL_IDMISMATCH) || error.hasError(SslError.SSL_EXPIRED) ||
            error.hasError(SslError.SSL_NOTYETVALID)) return false
        // SslCertificate.getX509Certificate exists only from API 29, so on older devices these
        // loads are always cancelled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false
        val certificate: X509Certificate = error.certificate.x509Certificate ?: return false
        return runCatching {
            // checkServerTrusted throws when it rejects the chain; only the leaf certificate is
            // passed, with its key algorithm as authType.
            trustManager.checkServerTrusted(arrayOf(certificate), certificate.publicKey.algorithm)
        }.isSuccess
    }
}
