package app.di

import android.content.Context
import app.sid.ServiceEndpoint
import kotlinx.serialization.decodeFromString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sid.SidSdk

/** The rules the SDK's screens rest on: its registry, its stored config, its stored app token. */
@RunWith(RobolectricTestRunner::class)
class SidSdkRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test fun registryMakesEachTypeOnceAndNamesWhatIsMissing() {
        SidSdk.Initializer.initialize(app)
        val container = DiContainer.shared
        assertSame(app, container.get(Context::class))
        val scopes = container.get(CoroutineScopes::class)
        assertSame(scopes, container.get(CoroutineScopes::class))
        // a resolver of the SDK reuses what the registry made
        assertSame(container.get(UiRamStorage::class), ContainerResolver(container)().uiRamStorage)

        val missing = assertThrows(DependencyNotFoundException::class.java) { ContainerResolver(DiContainer())() }
        assertEquals(UiRamStorage::class.java.name, missing.message)
        // a factory that makes another type is refused the same way
        val wrong = DiContainer().put(UiRamStorage::class) { "not a storage" }
        assertThrows(DependencyNotFoundException::class.java) { ContainerResolver(wrong)() }
    }

    @Test fun configIsStoredAndReadBackThroughItsSerializers() {
        val storage = ConfigStorage(app)
        assertNull(storage.loadConfig("Partner"))
        val response = NetworkConfig.getDefaultStore().decodeFromString<ConfigResponse>(
            """{"blackList":["blocked.example"],"toggles":{"sidAppTokenEnabled":false},
               "hostWhiteList":["allowed.example"],"updateTimeAppToken":7}"""
        )
        storage.saveConfig(response, ServiceEndpoint.LOCAL)
        val model = storage.loadConfig("Partner")!!
        assertEquals(setOf("blocked.example"), model.blackList)
        assertEquals(setOf("allowed.example"), model.hostWhiteList)
        assertEquals(ServiceEndpoint.LOCAL, model.stand)
        assertEquals(7, model.updateTimeAppToken)
        // an absent ssoOpenIn opens sign-in in the browser; absent toggles keep their defaults
        assertEquals(Defaults("browser"), model.defaults)
        assertFalse(model.toggles.sidAppTokenEnabled)
        assertTrue(model.toggles.sidDOIDC2AppEnabled)
        assertTrue(model.cacheTime > 0)

        // what neither parser reads is no config
        app.getSharedPreferences(ConfigPreferencesProvider.FILENAME, Context.MODE_PRIVATE).edit()
            .putString("sid_config", "{not json").commit()
        assertNull(storage.loadConfig("Partner"))
    }

    @Test fun storedAppTokenKeepsItsFieldsUnderTheirStoredNames() {
        val json = NetworkConfig.getDefaultStore()
        val entity = AppTokenEntity("token-1", 1700000000000L, AuthType.values().first())
        val text = json.encodeToString(AppTokenEntity.serializer(), entity)
        assertTrue(text, text.contains("\"expiresTime\":1700000000000"))
        assertEquals(entity, json.decodeFromString(AppTokenEntity.serializer(), text))
        assertEquals(AppTokenEntity("t", 5L, null),
            json.decodeFromString(AppTokenEntity.serializer(), """{"token":"t","expiresTime":5,"typeAuth":null}"""))
    }
}
