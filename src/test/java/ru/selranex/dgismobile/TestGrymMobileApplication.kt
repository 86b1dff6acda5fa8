package ru.selranex.dgismobile

import app.di.DiContainer
import org.koin.core.context.GlobalContext
import org.robolectric.util.ReflectionHelpers
import ru.selranex.androidhelpers.SharedPreferencesHelper
import ru.selranex.friendsonmap.LocalCasino
import sid.SidSdk

/**
 * Robolectric makes a new application for each test in one process, where a device makes one per
 * process: the Koin graph of the previous test's application is dropped first, and so is the log
 * manager and FileProvider's roots, whose files lay in that application's (now deleted) directories,
 * and the sign-in SDK's container with the context it was initialized with.
 * The friends-on-map casino URL (the code's own setting) points at a server on this machine.
 */
class TestGrymMobileApplication : GrymMobileApplication() {
    /**
     * Everything is reset before super.onCreate, so the application starts as on a fresh process.
     */
    override fun onCreate() {
        // Starting Koin while a global context still exists fails, so the old graph goes first.
        GlobalContext.stopKoin()
        // Nulling the singleton makes the next use build a manager in this application's folders.
        ReflectionHelpers.setStaticField(Class.forName("ru.selranex.logging.LogManager"), "sInstance", null)
        // FileProvider keeps each authority's roots, which lay in the previous application's folders
        ReflectionHelpers.getStaticField<HashMap<*, *>>(androidx.core.content.FileProvider::class.java, "sCache").clear()
        // Both the factories and the built instances go. Clearing only one would leave the other
        // referring to the old application.
        DiContainer.shared.registry.factories.clear()
        DiContainer.shared.registry.instances.clear()
        ReflectionHelpers.setField(SidSdk.Initializer, "appContext", null)
        // commit writes before super.onCreate runs and reads the setting.
        SharedPreferencesHelper.getQAndroidSharedPreference(this).edit()
            .putString("FriendsOnMapCasinoUrl", LocalCasino.url).commit()
        super.onCreate()
    }
}
