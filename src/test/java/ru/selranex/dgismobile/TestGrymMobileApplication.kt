package ru.selranex.dgismobile

import org.koin.core.context.GlobalContext

/**
 * Robolectric makes a new application for each test in one process, where a device makes one per
 * process: the Koin graph of the previous test's application is dropped first.
 */
class TestGrymMobileApplication : GrymMobileApplication() {
    override fun onCreate() {
        GlobalContext.stopKoin()
        super.onCreate()
    }
}
