package ru.selranex.webcanvas

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.selranex.dgismobile.AppResources
import ru.selranex.dgismobile.GrymMobileActivity
import v4android.NativeJournal

/** The core's mini apps canvas over the map screen, with its "Bridge" object. */
@RunWith(RobolectricTestRunner::class)
class WebCanvasManagerTest {
    /**
     * Canvas work is posted to the main looper, so each check of it follows an idle().
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private val tag = "WEB_CANVAS_FRAGMENT"

    @Test fun canvasOpensPassesBridgeEventsAndCloses() {
        // Cleared so that only this test's native calls are checked.
        NativeJournal.clear()
        val activity = Robolectric.buildActivity(GrymMobileActivity::class.java).setup().get()
        // 12 is the first argument of every journal entry for this manager, e.g.
        // webCanvasClosed(12).
        val manager = WebCanvasManager(12)
        manager.openCanvas("https://apps.example/mini", """{"user":1}""")
        idle()
        val fragment = activity.supportFragmentManager.findFragmentByTag(tag) as MiniAppsFragment
        val webView = fragment.requireView().findViewById<WebView>(AppResources.id.miniAppsView)!!
        assertEquals("https://apps.example/mini", shadowOf(webView).lastLoadedUrl)
        assertSame(manager, shadowOf(webView).getJavascriptInterface("Bridge"))
        assertSame(manager, shadowOf(webView).webViewClient)
        // the page is handed the core's initial data once loaded
        manager.onPageFinished(webView, "https://apps.example/mini")
        // The data goes in as a quoted JS string, so {"user":1} becomes init("{\"user\":1}").
        assertEquals("init(\"{\\\"user\\\":1}\")", shadowOf(webView).lastEvaluatedJavascript)

        // events from the page reach the core; unknown or malformed ones are refused
        assertTrue(manager.emit("""{"type":"sendBssAction","payload":{"a":1}}"""))
        assertTrue(manager.emit("""{"type":"sendBssScreen","payload":{"s":2}}"""))
        assertTrue(manager.emit("""{"type":"sendBssView","payload":{"v":3}}"""))
        // A type the manager does not handle and a message with no type both give false.
        assertTrue(!manager.emit("""{"type":"storageSet"}"""))
        assertTrue(!manager.emit("""{"payload":{}}"""))
        // Payloads reach the core as compact JSON text after the manager's id.
        assertEquals(listOf("WebCanvasManager.sendBssAction(12, {\"a\":1})", "WebCanvasManager.sendBssScreen(12, {\"s\":2})",
            "WebCanvasManager.sendBssView(12, {\"v\":3})"), NativeJournal.calls().filter { it.startsWith("WebCanvasManager.send") })

        // openUrl stays within the app's own package
        assertTrue(manager.emit("""{"type":"openUrl","payload":{"url":"dgis://2gis.ru/moscow"}}"""))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The package restricts the VIEW intent to this app, so the dgis link cannot open
        // elsewhere.
        assertEquals(activity.packageName, started.`package`)

        // updateData goes to the page's handler()
        manager.updateData("""{"x":1}""")
        // The update is posted, so it is only evaluated after idle().
        idle()
        assertEquals("handler(\"{\\\"x\\\":1}\")", shadowOf(webView).lastEvaluatedJavascript)
        assertTrue(manager.emit("""{"type":"reload"}"""))
        idle()
        assertEquals(1, shadowOf(webView).reloadInvocations)

        // back with no page history closes the canvas and tells the core
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
        assertTrue(NativeJournal.calls().contains("WebCanvasManager.webCanvasClosed(12)"))
        assertNull(activity.supportFragmentManager.findFragmentByTag(tag))
        // Must not throw when no canvas is open.
        manager.updateData("ignored") // no canvas: only logged

        // closeApp from a new canvas
        NativeJournal.clear()
        manager.openCanvas("https://apps.example/mini", "{}")
        idle()
        assertTrue(manager.emit("""{"type":"closeApp"}"""))
        idle()
        // Exactly one close report: closeApp must not also trigger a second one.
        assertEquals(listOf("WebCanvasManager.webCanvasClosed(12)"), NativeJournal.calls().filter { it.contains("Closed") })
        assertNull(activity.supportFragmentManager.findFragmentByTag(tag))
    }
}
