package app.di

import android.content.Context
import app.sid.ServiceEndpoint
import kotlinx.serialization.decodeFromString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the SDK's screens rest on: its stored config. */
@RunWith(RobolectricTestRunner::class)
class SidSdkRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test fun configIsStoredAndReadBackThroughItsSerializers() {
        val storage = ConfigStorage(app)
        // A fresh store has no config for the partner yet.
        assertNull(storage.loadConfig("Partner"))
        val response = NetworkConfig.getDefaultStore().decodeFromString<ConfigResponse>(
            """{"blackList":["blocked.example"],"toggles":{"sidAppTokenEnabled":false},
               "hostWhiteList":["allowed.example"],"updateTimeAppToken":7}"""
        )
        // Saved with the LOCAL stand, which comes back as model.stand.
        storage.saveConfig(response, ServiceEndpoint.LOCAL)
        // The !! makes a missing config fail here, not in each assert below.
        val model = storage.loadConfig("Partner")!!
        assertEquals(setOf("blocked.example"), model.blackList)
        assertEquals(setOf("allowed.example"), model.hostWhiteList)
        assertEquals(ServiceEndpoint.LOCAL, model.stand)
        assertEquals(7, model.updateTimeAppToken)
        // an absent ssoOpenIn opens sign-in in the browser; absent toggles keep their defaults
        assertEquals(Defaults("browser"), model.defaults)
        assertFalse(model.toggles.sidAppTokenEnabled)
        assertTrue(model.toggles.sidDOIDC2AppEnabled)
        // The response gives no cacheTime, so only a positive value is required.
        assertTrue(model.cacheTime > 0)

        // what neither parser reads is no config
        app.getSharedPreferences(ConfigPreferencesProvider.FILENAME, Context.MODE_PRIVATE).edit()
            .putString("sid_config", "{not json").commit()
        assertNull(storage.loadConfig("Partner"))
    }
}
