package ru.selranex.geopay

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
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

/** The core's payment sheet over the map screen. */
@RunWith(RobolectricTestRunner::class)
class WebViewFragmentManagerTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test fun paymentSheetLoadsThePageAndReportsToTheCore() {
        // NativeJournal records the calls made to the core; clearing it makes the contains checks
        // see only this test.
        NativeJournal.clear()
        val activity = Robolectric.buildActivity(GrymMobileActivity::class.java).setup().get()
        // 7 is the id passed back in every call to the core.
        val manager = WebViewFragmentManager(7)
        manager.openUrl("https://pay.example/form")
        // The sheet is shown through main-looper work, so idle before looking it up.
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("GEOPAY_WEB_VIEW_FRAGMENT") as WebViewBottomSheetDialogFragment
        val webView = sheet.requireView().findViewById<WebView>(AppResources.id.geopayWebView)
        assertEquals("https://pay.example/form", shadowOf(webView).lastLoadedUrl)
        // The client is kept and reused for the later page events.
        val client = shadowOf(webView).webViewClient
        // The page finish is called by hand; it is what reports the sheet as shown.
        client.onPageFinished(webView, "https://pay.example/form")
        assertTrue(NativeJournal.calls().contains("WebViewFragmentManager.webViewFragmentShown(7)"))

        // a second page opens in the same sheet
        manager.openUrl("https://pay.example/second")
        idle()
        // The same WebView loads the second URL, so no new sheet was made.
        assertEquals("https://pay.example/second", shadowOf(webView).lastLoadedUrl)

        // offline: the no-internet screen, an error for the core, and retry
        val cm = activity.getSystemService(ConnectivityManager::class.java)
        // With no active network the next page finish is treated as offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        client.onPageFinished(webView, "https://pay.example/second")
        val noInternet = sheet.requireView().findViewById<View>(AppResources.id.geopayNoInternetError)!!
        assertEquals(View.VISIBLE, noInternet.visibility)
        assertTrue(NativeJournal.calls().contains("WebViewFragmentManager.webViewFragmentError(7)"))
        noInternet.findViewById<View>(AppResources.id.retryButton)!!.performClick()
        assertTrue(NativeJournal.calls().contains("WebViewFragmentManager.webViewFragmentRetry(7)"))

        sheet.requireView().findViewById<View>(AppResources.id.geopayCloseButton)!!.performClick()
        // Dismissal completes on the main looper; idle before checking the tag is gone.
        idle()
        assertTrue(NativeJournal.calls().contains("WebViewFragmentManager.webViewFragmentClosed(7)"))
        assertNull(activity.supportFragmentManager.findFragmentByTag("GEOPAY_WEB_VIEW_FRAGMENT"))
    }
}
