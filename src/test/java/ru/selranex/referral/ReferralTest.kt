package ru.selranex.referral

import android.content.Intent
import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.selranex.dgismobile.GrymMobileActivity
import v4android.NativeJournal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The install referrer broadcast and the Play referrer client both store the referral the core reads. */
@RunWith(RobolectricTestRunner::class)
class ReferralTest {
    @Test fun referrerBroadcastIsStoredAsJson() {
        val app = RuntimeEnvironment.getApplication()
        // An empty store reads as "{}", never null.
        assertEquals("{}", ReferralStorage.getReferral(app))
        val receivers = app.packageManager.queryBroadcastReceivers(
            Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName), 0)
        assertEquals(ReferralReceiver::class.java.name, receivers.single().activityInfo.name)
        ReferralReceiver().onReceive(app, Intent("com.android.vending.INSTALL_REFERRER")
            .putExtra("referrer", "utm_source%3Dmail%26utm_medium%3Dx%3Dy%26%3Dz%26flag"))
        assertEquals("{\"utm_source\":\"mail\",\"utm_medium\":\"x\",\"flag\":\"\"}", ReferralStorage.getReferral(app))
        // An intent without the extra leaves the stored referral as it was.
        ReferralReceiver().onReceive(app, Intent("com.android.vending.INSTALL_REFERRER"))   // no extra: kept
        assertEquals("mail", JSONObject(ReferralStorage.getReferral(app)).getString("utm_source"))
        // the Play referrer: only data with utm_ parameters counts
        assertEquals("{}", ReferralStorage.toReferralJson("a=1&b=2"))
        // Percent-encoded input is decoded before the utm_ check.
        assertEquals("{\"utm_campaign\":\"c\"}", ReferralStorage.toReferralJson("utm_campaign%3Dc"))
    }

    @Test fun playStoreReferrerReachesTheCoreOnce() {
        val app = RuntimeEnvironment.getApplication()
        // without the Play Store the referral is marked done with no data
        ReferralStorage.initReferral(app)
        shadowOf(Looper.getMainLooper()).idle()
        // Stored as "{}" rather than left unset, which marks the referral as done.
        assertEquals("{}", app.getSharedPreferences("PREFERENCE_REFERRAL_STORAGE", 0).getString("REFERRAL", null))

        val activity = Robolectric.buildActivity(GrymMobileActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // Cleared so the next initReferral takes the Play Store path again.
        app.getSharedPreferences("PREFERENCE_REFERRAL_STORAGE", 0).edit().clear().commit()
        // 6 is the pointer echoed in "nativeReferralChanged(6)".
        activity.setActivityUtilPtr(6)
        NativeJournal.clear()
        // a Play Store that answers the referrer service
        val store = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = store.packageName; longVersionCode = 90_000_000
            applicationInfo = ApplicationInfo().apply { packageName = store.packageName }
        })
        shadowOf(app.packageManager).addServiceIfNotPresent(store)
        shadowOf(app.packageManager).addIntentFilterForService(store,
            android.content.IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        val binder = object : IGetInstallReferrerService.Stub() {
            // The service answers with the "install_referrer" string; gclid is kept because a utm_
            // parameter is present.
            override fun c(request: Bundle) = Bundle().apply { putString("install_referrer", "utm_source=play&gclid=1") }
        }
        shadowOf(app).setComponentNameAndServiceForBindService(store, binder)
        ReferralStorage.initReferral(app)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("{\"utm_source\":\"play\",\"gclid\":\"1\"}", ReferralStorage.getReferral(app))
        // A stored referral stops a second query, so the core hears of the change once.
        ReferralStorage.initReferral(app)   // already stored: not asked again
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("GrymMobileActivity.nativeReferralChanged(6)"), NativeJournal.calls().filter { it.contains("Referral") })
    }
}
