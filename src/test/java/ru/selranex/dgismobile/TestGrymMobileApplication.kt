package ru.selranex.dgismobile

import org.koin.core.context.GlobalContext

/**
 * Robolectric makes a new application for each test in one process, where a device makes one per
 * process: the Koin graph of the previous test's application is dropped first, and so is the log
 * manager, whose files lie in the previous test's directories.
 */
class TestGrymMobileApplication : GrymMobileApplication() {
    override fun onCreate() {
        GlobalContext.stopKoin()
        Class.forName("ru.selranex.logging.LogManager").getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }
}
