package ru.selranex.deeplink

import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLink
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import java.lang.reflect.Modifier
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.selranex.dgismobile.GrymMobileActivity
import v4android.NativeJournal

/** A deep link AppsFlyer delivers reaches the main activity as a launch intent would. */
@RunWith(RobolectricTestRunner::class)
class AppsFlyerDeeplinkTest {
    /** The listener the SDK keeps somewhere inside its (shrunk) instance; found by its type. */
    private fun listenerIn(root: Any): DeepLinkListener? {
        // Identity hashes mark objects already visited, so reference cycles end the walk.
        val seen = HashSet<Int>()
        fun walk(o: Any?, depth: Int): DeepLinkListener? {
            // Depth is capped at 3 levels below the SDK instance to bound the search.
            if (o == null || depth > 3 || !seen.add(System.identityHashCode(o))) return null
            if (o is DeepLinkListener) return o
            // Only SDK objects are descended into, which keeps the walk out of JDK and Android
            // internals.
            if (!o.javaClass.name.startsWith("com.appsflyer")) return null
            var c: Class<*>? = o.javaClass
            while (c != null && c != Any::class.java) {
                for (f in c.declaredFields) {
                    // Static and primitive fields cannot hold the listener instance.
                    if (f.type.isPrimitive || Modifier.isStatic(f.modifiers)) continue
                    f.isAccessible = true
                    walk(f.get(o), depth + 1)?.let { return it }
                }
                c = c.superclass
            }
            return null
        }
        return walk(root, 0)
    }

    private fun found(value: String?): DeepLinkResult {
        // DeepLink is built from its JSON through a constructor that is not public.
        val ctor = DeepLink::class.java.getDeclaredConstructor(JSONObject::class.java).apply { isAccessible = true }
        // A null value is stored as JSONObject.NULL, so the key is present but holds no link.
        return DeepLinkResult(ctor.newInstance(JSONObject().put("deep_link_value", value ?: JSONObject.NULL)), null)
    }

    @Test fun subscribedLinkIsProcessedAsALaunchIntent() {
        NativeJournal.clear()
        val activity = Robolectric.buildActivity(GrymMobileActivity::class.java).setup().get()
        activity.openCommand
        // The 9 is echoed in externalOpenCommandReceived, which shows the activity told the core.
        activity.setActivityUtilPtr(9)
        AppsFlyerDeeplink.subscribe(activity)
        val listener = listenerIn(AppsFlyerLib.getInstance())!!

        listener.onDeepLinking(found("dgis://2gis.ru/moscow/firm/3"))
        // A result with a DeepLink and no error reports FOUND.
        assertEquals(DeepLinkResult.Status.FOUND, found("x").status)
        assertEquals("dgis://2gis.ru/moscow/firm/3", activity.openCommand)
        assertTrue(NativeJournal.calls().contains("GrymMobileActivity.externalOpenCommandReceived(9)"))

        // no value, or no link found: nothing is opened
        listener.onDeepLinking(found(null))
        // Neither a missing DeepLink nor an error may set the open command.
        listener.onDeepLinking(DeepLinkResult(null, null))
        listener.onDeepLinking(DeepLinkResult(null, DeepLinkResult.Error.NETWORK))
        assertEquals(null, activity.openCommand)
        // The pointer is reset so that later work makes no native calls.
        activity.setActivityUtilPtr(0)
    }
}
