package ru.selranex.dgismobile

import org.koin.core.context.GlobalContext
import ru.selranex.androidhelpers.SharedPreferencesHelper
import ru.selranex.friendsonmap.LocalCasino

/**
 * Robolectric makes a new application for each test in one process, where a device makes one per
 * process: the Koin graph of the previous test's application is dropped first. The friends-on-map
 * casino URL (the code's own setting) points at a server on this machine.
 */
class TestGrymMobileApplication : GrymMobileApplication() {
    override fun onCreate() {
        GlobalContext.stopKoin()
        SharedPreferencesHelper.getQAndroidSharedPreference(this).edit()
            .putString("FriendsOnMapCasinoUrl", LocalCasino.url).commit()
        super.onCreate()
    }
}
