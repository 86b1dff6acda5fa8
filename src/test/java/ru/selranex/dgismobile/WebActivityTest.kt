package ru.selranex.dgismobile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import v4android.NativeJournal

/** The core opens a web page; closing it reports to the core. */
@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    /**
     * Opens the page through the main activity and returns the intent it started for a result.
     * Dark mode passes an empty title, so the page's own title can be shown later.
     */
    private fun mainRequest(main: GrymMobileActivity, dark: Boolean): Intent {
        main.openWebView("https://example.com/help", if (dark) "" else "Help", "token=abc; lang=ru", dark)
        // The for-result record keeps the request intent, which receiveResult later needs to route
        // the result back to main.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(WebActivity::class.java.name, started.intent.component!!.className)
        return started.intent
    }

    /**
     * A main-frame GET for url with no headers, no gesture and no redirect. Callers override
     * single members of it by delegation.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test fun openWebViewShowsThePageAndReportsItsClosing() {
        NativeJournal.clear()
        val main = Robolectric.buildActivity(GrymMobileActivity::class.java).setup().get()
        // The 5 reappears as the first argument of nativeAndroidWebViewClosed below.
        main.setActivityUtilPtr(5)
        val intent = mainRequest(main, false)
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()

        assertEquals("Help", web.findViewById<TextView>(AppResources.id.title)!!.text.toString())
        val webView = web.findViewById<WebView>(AppResources.id.webView)
        assertEquals("https://example.com/help", shadowOf(webView).lastLoadedUrl)
        assertTrue(CookieManager.getInstance().getCookie("https://example.com/help").contains("token=abc"))

        // back with no history closes the page; the core hears status 200
        web.findViewById<View>(AppResources.id.backButton)!!.performClick()
        assertTrue(web.isFinishing)
        // Robolectric does not deliver activity results by itself, so the web activity's code and
        // data are handed to main by hand.
        shadowOf(main).receiveResult(intent, shadowOf(web).resultCode, shadowOf(web).resultIntent)
        assertTrue(NativeJournal.calls().contains("GrymMobileActivity.nativeAndroidWebViewClosed(5, 200)"))
        main.setActivityUtilPtr(0)
    }

    @Test fun darkPageClosedByAnHttpErrorReportsItsStatus() {
        NativeJournal.clear()
        val main = Robolectric.buildActivity(GrymMobileActivity::class.java).setup().get()
        val intent = mainRequest(main, true)
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        val webView = web.findViewById<WebView>(AppResources.id.webView)
        val client = shadowOf(webView).webViewClient

        // the page's title is shown when the core gave none
        shadowOf(webView).webChromeClient.onReceivedTitle(webView, "Page title")
        assertEquals("Page title", web.findViewById<TextView>(AppResources.id.title)!!.text.toString())

        // a sub-resource error keeps the page; a main-frame error closes it with its status
        client.onReceivedHttpError(webView, object : WebResourceRequest by request("https://example.com/a.png") {
            override fun isForMainFrame() = false
        }, WebResourceResponse("text/html", "utf-8", 500, "Error", emptyMap(), null))
        assertTrue(!web.isFinishing)
        client.onReceivedHttpError(webView, request("https://example.com/help"),
            WebResourceResponse("text/html", "utf-8", 404, "Not Found", emptyMap(), null))
        assertTrue(web.isFinishing)
        // The activity finishes with RESULT_CANCELED, yet the core receives the HTTP status 404
        // rather than the result code.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).resultCode)
        shadowOf(main).receiveResult(intent, shadowOf(web).resultCode, shadowOf(web).resultIntent)
        assertTrue(NativeJournal.calls().contains("GrymMobileActivity.nativeAndroidWebViewClosed(0, 404)"))

        // dgis://close_webview closes the page; other schemes go to their apps
        val other = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        val otherView = other.findViewById<WebView>(AppResources.id.webView)
        // true means the WebView does not load the URL itself.
        assertTrue(shadowOf(otherView).webViewClient.shouldOverrideUrlLoading(otherView, request("tel:123")))
        assertEquals("tel:123", shadowOf(other).nextStartedActivity.dataString)
        assertTrue(shadowOf(otherView).webViewClient.shouldOverrideUrlLoading(otherView, request("dgis://close_webview")))
        assertTrue(other.isFinishing)
    }
}
