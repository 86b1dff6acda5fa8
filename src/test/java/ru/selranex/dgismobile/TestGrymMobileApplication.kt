package ru.selranex.dgismobile

import org.koin.core.context.GlobalContext

/**
 * Robolectric makes a new application for each test in one process, where a device makes one per
 * process: the Koin graph of the previous test's application is dropped first.
 */
class TestGrymMobileApplication : GrymMobileApplication() {
    override fun onCreate() {
        GlobalContext.stopKoin()
        // and so is the log writer bound to the previous application's files directory
        Class.forName("ru.selranex.logging.LogManager").getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }
}
