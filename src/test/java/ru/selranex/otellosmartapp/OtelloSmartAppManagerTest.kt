package ru.selranex.otellosmartapp

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import java.time.Duration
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

/** The core's smart app over the map screen, with its JavaScript bridge. */
@RunWith(RobolectricTestRunner::class)
class OtelloSmartAppManagerTest {
    /**
     * Runs only the tasks already due on the main looper, so the fragment transactions the manager
     * posts have landed before the view is looked up.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private val tag = "OTELLO_SMART_APP_FRAGMENT"

    @Test fun smartAppOpensPassesBridgeCallsAndCloses() {
        NativeJournal.clear()
        val activity = Robolectric.buildActivity(GrymMobileActivity::class.java).setup().get()
        // 11 is the pointer the manager echoes back in every core call, as in
        // "otelloSmartAppClosed(11)".
        val manager = OtelloSmartAppManager(11)
        manager.openCanvas("https://otello.ru/app", """{"buildVersion":"7.9"}""")
        idle()
        val fragment = activity.supportFragmentManager.findFragmentByTag(tag) as SmartAppFragment
        val webView = fragment.requireView().findViewById<WebView>(AppResources.id.smartAppWebView)!!
        assertEquals("https://otello.ru/app", shadowOf(webView).lastLoadedUrl)
        // The user agent gets " Otello AndroidSmartApp/" plus buildVersion from the JSON, here
        // "7.9".
        assertTrue(webView.settings.userAgentString.endsWith(" Otello AndroidSmartApp/7.9"))
        val bridge = shadowOf(webView).getJavascriptInterface("nativeHandler") as WebBridge

        // init hides the progress bar; share starts a chooser; unknown types are refused
        assertTrue(bridge.postMessage("""{"type":"init","status":"request","payload":{},"id":"1"}"""))
        // The clock is moved on 300 ms rather than just idled, so a hide that runs after a delay
        // has also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(AppResources.id.smartAppProgressBar)!!.visibility)
        assertTrue(bridge.postMessage("""{"type":"share","status":"request","payload":{"message":"hi"}}"""))
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
        // postMessage returns false both for a parsed message of an unknown type and for text that
        // is not JSON.
        assertTrue(!bridge.postMessage("""{"type":"other","status":"request","payload":{}}"""))
        assertTrue(!bridge.postMessage("not json"))

        // the back key with no page history closes the app and tells the core
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
        assertTrue(NativeJournal.calls().contains("OtelloSmartAppManager.otelloSmartAppClosed(11)"))
        assertNull(activity.supportFragmentManager.findFragmentByTag(tag))

        // sign-in from the page closes the app and asks the core to sign in
        NativeJournal.clear()
        // A second open after a close must put a fresh fragment under the same tag; "{}" carries
        // no buildVersion.
        manager.openCanvas("https://otello.ru/app", "{}")
        idle()
        val again = activity.supportFragmentManager.findFragmentByTag(tag) as SmartAppFragment
        val bridge2 = shadowOf(again.requireView().findViewById<WebView>(AppResources.id.smartAppWebView)!!)
            .getJavascriptInterface("nativeHandler") as WebBridge
        assertTrue(bridge2.postMessage("""{"type":"signIn","status":"request","payload":{"redirectUri":"ru"}}"""))
        idle()
        // Order matters: the close is reported before the sign-in request, and the redirectUri is
        // passed on as given.
        assertEquals(listOf("OtelloSmartAppManager.otelloSmartAppClosed(11)", "OtelloSmartAppManager.otelloLogInRequested(11, ru)"),
            NativeJournal.calls().filter { it.startsWith("OtelloSmartAppManager.otello") })
    }
}
