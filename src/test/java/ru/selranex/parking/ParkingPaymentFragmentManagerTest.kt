package ru.selranex.parking

import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.selranex.dgismobile.AppResources
import ru.selranex.dgismobile.GrymMobileActivity
import v4android.NativeJournal

/** The core's parking payment form over the map screen. */
@RunWith(RobolectricTestRunner::class)
class ParkingPaymentFragmentManagerTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private val tag = "PARKING_PAYMENT_WEB_VIEW_FRAGMENT"

    /**
     * A minimal main-frame GET, the shape shouldOverrideUrlLoading and onReceivedError receive
     * from a real page.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun open(activity: GrymMobileActivity, manager: ParkingPaymentFragmentManager): WebView {
        // Arguments in order are the form URL, the return URL, the token, device and version.
        manager.openPaymentForm("https://park.example/pay?id=1", "https://park.example/done", "token", "device", "7.9")
        idle()
        val form = activity.supportFragmentManager.findFragmentByTag(tag) as ParkingPaymentWebView
        return form.requireView().findViewById(AppResources.id.parkingWebView)!!
    }

    @Test fun paymentFormLoadsAndReportsSuccessAndClose() {
        NativeJournal.clear()
        val activity = Robolectric.buildActivity(GrymMobileActivity::class.java).setup().get()
        val manager = ParkingPaymentFragmentManager(8)
        val webView = open(activity, manager)
        // The theme is joined with "&" because the form URL already has a query: "?id=1" becomes
        // "?id=1&theme=light".
        assertEquals("https://park.example/pay?id=1&theme=light", shadowOf(webView).lastLoadedUrl)
        // The token travels as "Bearer " plus the token in the X-Sentinel header of the first
        // load.
        assertEquals("Bearer token", shadowOf(webView).lastAdditionalHttpHeaders["X-Sentinel"])
        val client = shadowOf(webView).webViewClient
        client.onPageFinished(webView, "https://park.example/pay?id=1&theme=light")
        // shown(8) is checked only after the page has finished.
        assertTrue(NativeJournal.calls().contains("ParkingPaymentFragmentManager.shown(8)"))

        // plain pages stay in the form; the return link ends it with success
        assertTrue(!client.shouldOverrideUrlLoading(webView, request("https://bank.example/3ds")))
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://park.example/done")))
        idle()
        assertTrue(NativeJournal.calls().contains("ParkingPaymentFragmentManager.success(8)"))
        assertNull(activity.supportFragmentManager.findFragmentByTag(tag))

        // a new form whose page fails to load reports the error to the core
        val second = open(activity, manager)
        shadowOf(second).webViewClient.onReceivedError(second, request("https://park.example/pay?id=1&theme=light"),
            object : WebResourceError() {
                override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
                override fun getDescription() = "offline"
            })
        // A main-frame load error reaches the core as error(8) while the form stays open for the
        // close button.
        assertTrue(NativeJournal.calls().contains("ParkingPaymentFragmentManager.error(8)"))
        // the cross button closes it
        (second.rootView.findViewById<View>(AppResources.id.parkingCloseButton))!!.performClick()
        idle()
        assertTrue(NativeJournal.calls().contains("ParkingPaymentFragmentManager.closed(8)"))
        assertNull(activity.supportFragmentManager.findFragmentByTag(tag))
        // The form is already gone, so this call must not throw.
        manager.closeWebViewFragment() // nothing left to close: only logged
    }
}
