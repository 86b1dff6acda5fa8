package ru.selranex.referral

import android.content.Intent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** L5: the install referrer broadcast and the Play referrer client both store the referral the core reads. */
@RunWith(RobolectricTestRunner::class)
class ReferralTest {
    @Test fun referrerBroadcastIsStoredAsJson() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals("{}", ReferralStorage.getReferral(app))
        val receivers = app.packageManager.queryBroadcastReceivers(
            Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName), 0)
        assertEquals(ReferralReceiver::class.java.name, receivers.single().activityInfo.name)
        ReferralReceiver().onReceive(app, Intent("com.android.vending.INSTALL_REFERRER")
            .putExtra("referrer", "utm_source%3Dmail%26utm_medium%3Dx%3Dy%26%3Dz%26flag"))
        assertEquals("{\"utm_source\":\"mail\",\"utm_medium\":\"x\",\"flag\":\"\"}", ReferralStorage.getReferral(app))
        ReferralReceiver().onReceive(app, Intent("com.android.vending.INSTALL_REFERRER"))   // no extra: kept
        assertEquals("mail", JSONObject(ReferralStorage.getReferral(app)).getString("utm_source"))
        // the Play referrer: only data with utm_ parameters counts
        assertEquals("{}", ReferralStorage.toReferralJson("a=1&b=2"))
        assertEquals("{\"utm_campaign\":\"c\"}", ReferralStorage.toReferralJson("utm_campaign%3Dc"))
    }

    @Test fun withoutThePlayStoreTheReferralIsMarkedDone() {
        val app = RuntimeEnvironment.getApplication()
        ReferralStorage.initReferral(app)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("{}", app.getSharedPreferences("PREFERENCE_REFERRAL_STORAGE", 0).getString("REFERRAL", null))
    }
}
