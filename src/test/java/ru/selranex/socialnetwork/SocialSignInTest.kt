package ru.selranex.socialnetwork

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import java.time.Duration
import androidx.compose.ui.platform.ComposeView
import app.di.AuthDialogFragment
import app.di.ButtonClickAction2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import ru.selranex.dgismobile.GrymMobileActivity
import ru.selranex.backgroundphotoupload.data.platform.TestServer
import ru.selranex.dgismobile.UriReceiver
import sid.SidSdk
import sid.sdk.ui.screens.view.webview.SIDWebAuthActivity
import v4android.NativeJournal

/** Social sign-in asked for by the core, its answers reported back to the core. */
@RunWith(RobolectricTestRunner::class)
class SocialSignInTest {
    /** The manager is made once per process by the first activity: start from none, as a new process. */
    private fun launch(): GrymMobileActivity {
        // The manager sits in a static field; it is cleared so launch builds a new one.
        GrymMobileActivity::class.java.getDeclaredField("mSocialNetworkManager").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(GrymMobileActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        NativeJournal.clear()
        return activity
    }

    /**
     * Depth-first search of the view tree for the first WebView, or null if none.
     */
    private fun findWebView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findWebView(group.getChildAt(it)) } }

    private fun authCalls() = NativeJournal.calls().filter { it.startsWith("GrymMobileActivity.nativeAuthentication") }

    @Test fun vkontakteAnswersReachTheCore() {
        val activity = launch()
        activity.showAuthentication(SocialNetworkManager.NetworkType.Vkontakte.ordinal)
        // 282 is the request code the VK result comes back on; OK with no data still counts as an
        // error, cancel as cancel.
        shadowOf(activity).callOnActivityResult(282, Activity.RESULT_OK, Intent())
        activity.showAuthentication(SocialNetworkManager.NetworkType.Vkontakte.ordinal)
        shadowOf(activity).callOnActivityResult(282, Activity.RESULT_CANCELED, null)
        // Both answers carry network index 0, the Vkontakte ordinal.
        assertEquals(2, authCalls().size)
        assertTrue(authCalls()[0], authCalls()[0].startsWith("GrymMobileActivity.nativeAuthenticationError(0, "))
        assertEquals("GrymMobileActivity.nativeAuthenticationCancel(0)", authCalls()[1])
    }

    @Test fun networksWithoutSdkOrKeysAndBadTypes() {
        val activity = launch()
        // OK refuses to start with empty keys: the manager is still made and the others answer
        for (type in listOf(SocialNetworkManager.NetworkType.Odnoklassniki.ordinal, -1, 6)) {
            activity.showAuthentication(type)
        }
        // Neither -1 nor 6 produces a core call.
        assertEquals(emptyList<String>(), authCalls())
        for (type in listOf(SocialNetworkManager.NetworkType.Facebook, SocialNetworkManager.NetworkType.GooglePlus, SocialNetworkManager.NetworkType.Apple)) {
            activity.showAuthentication(type.ordinal)
        }
        // Each unavailable network answers with its ordinal and a fixed message.
        assertEquals(listOf(
            "GrymMobileActivity.nativeAuthenticationError(1, Facebook sign-in is not available)",
            "GrymMobileActivity.nativeAuthenticationError(2, Google sign-in is not available)",
            "GrymMobileActivity.nativeAuthenticationError(4, Apple sign-in is not available)"), authCalls())
        // a result that belongs to no network reports nothing
        shadowOf(activity).callOnActivityResult(1234, Activity.RESULT_CANCELED, null)
        activity.processAuth(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.invalid/?error=x")))
        assertEquals(3, authCalls().size)
    }

    @Test fun storedCredentialsAreReplayedOnceWhenTheCoreIsReady() {
        val activity = launch()
        val manager = GrymMobileActivity::class.java.getDeclaredMethod("getSocialNetworkManager").apply { isAccessible = true }
            .invoke(null) as SocialNetworkManager
        // Credentials stored before the core is ready wait for its pointer.
        manager.storeCredentials(SocialNetworkManager.NetworkType.SID, "t", "s", "e", "n", "dgisauth://sid", "c")
        activity.setActivityUtilPtr(1L)
        // Setting the same pointer twice replays the stored sign-in once.
        activity.setActivityUtilPtr(1L)
        assertEquals(listOf("GrymMobileActivity.nativeAuthenticationRestore(5, t, s, e, n, dgisauth://sid, c)"), authCalls())
    }

    @Test fun sidShowsTheSdkScreensAndItsRedirectReachesTheCore() {
        // The sign-in address points at a local server so the screens load without the network; it
        // is restored in finally.
        val server = TestServer { null }
        val app = RuntimeEnvironment.getApplication()
        SidSdk.authorizationUrl = "${server.url}/authorize"
        // the SDK screens run endless animations: frames only when the clock moves
        ShadowChoreographer.setPaused(true)
        try {
            val activity = launch()
            // the login hint opens the SDK's web sign-in screen on the local server's address
            activity.loginHint("+79990000000")
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(SIDWebAuthActivity::class.java.name, started.component!!.className)
            val web = Robolectric.buildActivity(SIDWebAuthActivity::class.java, started).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val loaded = Uri.parse(shadowOf(findWebView(web.window.decorView)!!).lastLoadedUrl)
            // The address is compared without its query, whose parameters are checked one by one.
            assertEquals("${server.url}/authorize", loaded.buildUpon().clearQuery().build().toString())
            assertEquals("+79990000000", loaded.getQueryParameter("login_hint"))
            assertEquals("dgisauth://sid", loaded.getQueryParameter("redirect_uri"))
            // a PDF on a host outside the config's whitelist, which no app here opens, shows in the
            // SDK's PDF viewer, which fetches it
            shadowOf(app).checkActivities(true)
            val webView = findWebView(web.window.decorView)!!
            assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "${server.url}/terms.pdf"))
            // The fetch runs off the main thread, so a wall-clock limit of 15 seconds bounds the
            // wait while the looper moves 20 ms at a time.
            val end = System.currentTimeMillis() + 15000
            while (server.requests.none { it.startsWith("GET /terms.pdf") }) {
                assertTrue("no PDF request in ${server.requests}", System.currentTimeMillis() < end)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            }
            // Turned off again so the rest of the test may start unresolved activities.
            shadowOf(app).checkActivities(false)
            // a second sign-in screen gets its own page state and loads its own address
            activity.loginHint("+79990000001")
            val second = Robolectric.buildActivity(SIDWebAuthActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val secondLoaded = Uri.parse(shadowOf(findWebView(second.window.decorView)!!).lastLoadedUrl)
            assertEquals("+79990000001", secondLoaded.getQueryParameter("login_hint"))

            // sign-in shows the SDK's bottom sheet; its button opens the address in the app that views it
            activity.showAuthentication(SocialNetworkManager.NetworkType.SID.ordinal)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val sheet = activity.supportFragmentManager.findFragmentByTag("AuthDialogFragment") as AuthDialogFragment
            assertTrue(sheet.dialog!!.isShowing)
            assertTrue(sheet.requireView() is ComposeView)
            // the sheet's Continue button opens the address and closes the sheet
            ButtonClickAction2(sheet, "Continue", sheet.requireArguments().getParcelable<Uri>("uri")!!).invoke()
            shadowOf(Looper.getMainLooper()).idle()
            val auth = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, auth.action)
            assertEquals("openid name mobile email email_confirmed", auth.data!!.getQueryParameter("scope"))
            // The sheet's address carries no login_hint, even after the hints given above.
            assertEquals(null, auth.data!!.getQueryParameter("login_hint"))

            // the service redirects to dgisauth: the link dispatcher hands it to the activity
            val redirect = Intent(Intent.ACTION_VIEW, Uri.parse("dgisauth://sid?error=access_denied"))
                .addCategory(Intent.CATEGORY_BROWSABLE)
            // The manifest must route a browsable dgisauth link to UriReceiver.
            val resolved = activity.packageManager.resolveActivity(redirect, 0)
            assertEquals(UriReceiver::class.java.name, resolved!!.activityInfo.name)
            val receiver = Robolectric.buildActivity(UriReceiver::class.java, redirect).setup().get()
            // The error parameter reaches the core with the SID ordinal 5.
            assertEquals(listOf("GrymMobileActivity.nativeAuthenticationError(5, access_denied)"), authCalls())
            // The receiver brings the map activity forward and finishes itself.
            assertEquals(GrymMobileActivity::class.java.name, shadowOf(receiver).nextStartedActivity.component!!.className)
            assertTrue(receiver.isFinishing)
        } finally {
            ShadowChoreographer.setPaused(false)
            // Restored so later tests see the default sign-in address.
            SidSdk.authorizationUrl = SidSdk.PLACEHOLDER_AUTHORIZATION_URL
            server.stop()
        }
    }
}
