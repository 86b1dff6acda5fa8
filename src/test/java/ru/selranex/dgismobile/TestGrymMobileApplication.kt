package ru.selranex.dgismobile

import org.koin.core.context.GlobalContext
import org.robolectric.util.ReflectionHelpers

/**
 * Robolectric makes a new application for each test in one process, where a device makes one per
 * process: the Koin graph of the previous test's application is dropped first, and so is the log
 * manager, whose files lay in that application's (now deleted) directory.
 */
class TestGrymMobileApplication : GrymMobileApplication() {
    override fun onCreate() {
        GlobalContext.stopKoin()
        ReflectionHelpers.setStaticField(Class.forName("ru.selranex.logging.LogManager"), "sInstance", null)
        super.onCreate()
    }
}
