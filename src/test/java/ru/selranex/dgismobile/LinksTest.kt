package ru.selranex.dgismobile

import android.app.SearchManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.Uri
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import v4android.NativeJournal

/** The link dispatcher, intent processing, config links and the app's stop. */
@RunWith(RobolectricTestRunner::class)
class LinksTest {
    private val app = RuntimeEnvironment.getApplication()
    private val apps = shadowOf(app)

    /**
     * BROWSABLE makes resolution match only the filters a browser link would reach.
     */
    private fun view(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)

    private fun dispatch(uri: String): Intent? {
        // Cleared, so a null return means this link started nothing.
        apps.clearNextStartedActivities()
        // UriReceiver acts during setup. Whatever it started is read right after.
        Robolectric.buildActivity(UriReceiver::class.java, view(uri)).setup()
        return apps.nextStartedActivity
    }

    private fun browser(pkg: String) {
        val component = ComponentName(pkg, "$pkg.Browser")
        // A fake browser taking http and https views, so links meant for outside the app have
        // somewhere to resolve.
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("http"); addDataScheme("https")
        })
    }

    private fun mainActivity(intent: Intent = GrymMobileActivity.startAppIntent(app)) =
        Robolectric.buildActivity(GrymMobileActivity::class.java, intent).setup()

    @Test fun linksOfEachRouteReachTheirEnd() {
        // the manifest hands links of the app's schemes and hosts to UriReceiver
        for (link in listOf("dgis://2gis.ru/moscow", "dgisauth://callback", "https://go.2gis.com/abc", "geo:55,37",
                "https://2gis.ae/dubai", "https://maps.google.com/maps?q=x", "ru.selranex.dgismobile4preview://open")) {
            val found = app.packageManager.queryIntentActivities(view(link), 0).map { it.activityInfo.name }
            assertTrue(link, found.contains(UriReceiver::class.java.name))
        }
        // A host the app does not claim must not resolve to UriReceiver.
        assertTrue(app.packageManager.queryIntentActivities(view("https://example.com/"), 0).isEmpty())

        // the app's own link: main activity, language prefix dropped
        val own = dispatch("dgis://2gis.ru/ru/moscow/firm/1?m=1&q=a%26b#c%20d")!!
        assertEquals(GrymMobileActivity::class.java.name, own.component!!.className)
        // Only the /ru segment goes. The query and fragment keep their escapes: %26 and %20 are
        // not decoded.
        assertEquals("dgis://2gis.ru/moscow/firm/1?m=1&q=a%26b#c%20d", own.dataString)

        // config link: refused without a signed configuration package
        assertNull(dispatch("dgis://x/setconfig?name=v4.options&data=verbose"))
        assertEquals("Config requests are disabled", ShadowToast.getTextOfLatestToast())

        // auth scheme: handed to the running main activity, which is brought to the front
        mainActivity()
        val auth = dispatch("dgisauth://callback?code=1")!!
        assertEquals(GrymMobileActivity::class.java.name, auth.component!!.className)
        // The auth callback is forwarded to the running activity with no data on the intent.
        assertNull(auth.data)

        // any other link: opened outside the app
        browser("org.browser")
        assertEquals("https://example.com/page", dispatch("https://example.com/page")!!.dataString)

        // web pages on the app's own host: a chooser of browsers, without the app's own packages
        browser("com.other.browser")
        // A package under the app's own namespace, which must be left out of the chooser.
        browser("ru.selranex.someapp")
        val chooser = dispatch("https://2gis.ru/web/about")!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val targets = listOf(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!) +
            chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.map { it as Intent }
        assertEquals(setOf("org.browser", "com.other.browser"), targets.map { it.`package` }.toSet())
        assertTrue(targets.all { it.dataString == "https://2gis.ru/web/about" })
    }

    @Test fun configLinkWithAForeignSignatureIsRefused() {
        // a marker package is installed, but not signed with the configuration key
        val pi = PackageInfo().apply {
            packageName = "ru.selranex.dgisconfiguration.deeplinkconfig"
            signingInfo = SigningInfo()
            // Any signature other than the configuration key's is enough for the refusal.
            shadowOf(signingInfo).setSignatures(arrayOf(Signature("0102")))
        }
        shadowOf(app.packageManager).installPackage(pi)
        // Every action is refused the same way, with the same toast.
        for (action in listOf("write", "edit", "send_to_testhelper")) {
            assertNull(dispatch("dgis://x/setconfig?name=v4.options&action=$action"))
            assertEquals("Config requests are disabled", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test fun mapCommandsSearchAndDownloadsAreStoredForTheCore() {
        NativeJournal.clear()
        val controller = mainActivity()
        val activity = controller.get()
        fun send(intent: Intent): String? {
            // newIntent followed by pause and resume delivers the intent the way bringing the app
            // back does, so the resume-time handling runs too.
            controller.newIntent(intent).pause().resume()
            shadowOf(Looper.getMainLooper()).idle()
            // Reading openCommand takes the command, so a second read gives null.
            return activity.openCommand
        }
        // before the core has set its pointer, the command waits for getOpenCommand
        assertEquals("geo:55.75,37.61", send(Intent(Intent.ACTION_VIEW, Uri.parse("geo:55.75,37.61"))))
        assertNull(activity.openCommand)
        // With no core pointer the core is not told; the command only waits to be read.
        assertTrue(NativeJournal.calls().none { it.startsWith("GrymMobileActivity.externalOpenCommandReceived") })

        activity.setActivityUtilPtr(42)
        assertEquals("dgis://2gis.ru/moscow", send(Intent(Intent.ACTION_VIEW, Uri.parse("dgis://2gis.ru/moscow"))))
        assertTrue(NativeJournal.calls().contains("GrymMobileActivity.externalOpenCommandReceived(42)"))
        // The search query becomes a geo:0,0 query, with spaces encoded as '+'.
        assertEquals("geo:0,0?q=cafe+bar", send(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "cafe bar")))
        assertEquals("geo:0,0?q=museum", send(Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra(SearchManager.QUERY, "museum")))
        // The referrer is kept apart from the command and read through openCommandReferrer.
        assertEquals("dgisinternal:/downloads", send(Intent().putExtra("ShowDownloads", true).putExtra(Intent.EXTRA_REFERRER, "push")))
        assertEquals("push", activity.openCommandReferrer)

        // a push extra: the notification's URL is opened
        apps.clearNextStartedActivities()
        send(Intent().putExtra("ExternalUrl", "dgis://2gis.ru/push"))
        assertEquals("dgis://2gis.ru/push", apps.nextStartedActivity.dataString)
        // a link no route takes goes outside; AppsFlyer's onelink links are skipped
        browser("org.browser")
        send(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/x")))
        assertEquals("https://example.com/x", apps.nextStartedActivity.dataString)
        send(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.onelink.me/x")))
        assertNull(apps.nextStartedActivity)
        activity.setActivityUtilPtr(0)
    }

    @Test fun shortLinksAreResolvedThroughTheLocationHeader() {
        // Port 0 lets the system pick a free port. It is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val location = mapOf("/firm" to "https://2gis.ru/moscow/firm/7", "/gone" to "https://2gis.ru/404")[ex.requestURI.path]
            if (location != null) ex.responseHeaders.add("Location", location)
            // A length of -1 sends the headers with no body, both for the redirect and for the
            // 404.
            ex.sendResponseHeaders(if (location != null) 302 else 404, -1)
            ex.close()
        }
        server.start()
        // the link's own host is kept; the connection goes to the local server as the HTTP proxy
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.address.port.toString())
        try {
            val controller = mainActivity()
            val activity = controller.get()
            // Take the empty command from the start, so the polling below sees only the link's
            // command.
            activity.openCommand // the start's empty command
            fun send(link: String): String? {
                apps.clearNextStartedActivities()
                controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link))).pause().resume()
                // The resolution runs off the main thread. Poll for up to 100 × 50 ms = 5 s,
                // idling the looper so the posted result is handled. Either a command appears or
                // an activity is started outside.
                repeat(100) {
                    Thread.sleep(50)
                    shadowOf(Looper.getMainLooper()).idle()
                    activity.openCommand?.let { return it }
                    if (apps.peekNextStartedActivity() != null) return null
                }
                return null
            }
            assertEquals("https://2gis.ru/moscow/firm/7", send("http://go.2gis.com/firm"))
            // a resolved /404 page is opened outside the app
            browser("org.browser")
            assertNull(send("http://go.2gis.com/gone"))
            assertEquals("https://2gis.ru/404", apps.nextStartedActivity.dataString)
            // no Location: the short link itself is opened outside the app
            assertNull(send("http://go.2gis.com/unknown"))
            assertEquals("http://go.2gis.com/unknown", apps.nextStartedActivity.dataString)
        } finally {
            // Cleared in finally, so later tests do not go through a stopped proxy.
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
            server.stop(0)
        }
    }

    @Test fun stopExtraAndShutdownBroadcastStopTheApp() {
        NativeJournal.clear()
        // The stop runs once per process behind this static flag. Resetting it keeps the test
        // independent of the tests that ran before it.
        ReflectionHelpers.setStaticField(GrymMobileActivity::class.java, "mStopApplicationCalled", false)
        mainActivity(GrymMobileActivity.startAppIntent(app).putExtra(GrymMobileActivity.COMMAND_STOP, true))
        assertTrue(NativeJournal.calls().contains("GrymMobileActivity.nativeStopApplication()"))
        val keepalive = apps.nextStartedService
        assertEquals(KeepaliveService::class.java.name, keepalive.component!!.className)
        // the keep-alive service shows the stop notification (no navigation type is passed)
        val service = Robolectric.buildService(KeepaliveService::class.java, keepalive).create().startCommand(0, 1)
        assertEquals(app.getString(R.string.notification_stop_application),
            shadowOf(service.get()).lastForegroundNotification.extras.getString(android.app.Notification.EXTRA_TITLE))
        // The stop notification is taken down, then the service is destroyed so it does not
        // outlive the test.
        service.withIntent(Intent(app, KeepaliveService::class.java).putExtra("StopForegroundNotification", true))
            .startCommand(0, 2).destroy()

        // the car screen's stop command: a package broadcast with the STOP extra
        NativeJournal.clear()
        ReflectionHelpers.setStaticField(GrymMobileActivity::class.java, "mStopApplicationCalled", false)
        // setPackage limits the broadcast to this app's receiver.
        app.sendBroadcast(Intent(NotificationReceiver.URL_ACTION).setPackage(app.packageName)
            .putExtra(GrymMobileActivity.COMMAND_STOP, true))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(NativeJournal.calls().contains("GrymMobileActivity.nativeStopApplication()"))
        // once per process
        app.sendBroadcast(Intent(NotificationReceiver.URL_ACTION).setPackage(app.packageName)
            .putExtra(GrymMobileActivity.COMMAND_STOP, true))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, NativeJournal.calls().count { it == "GrymMobileActivity.nativeStopApplication()" })

        // device shutdown: the update service is stopped and the activity finishes
        val activity = mainActivity().get()
        app.sendBroadcast(Intent(Intent.ACTION_SHUTDOWN))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(UpdateService::class.java.name, apps.nextStoppedService.component!!.className)
    }
}
