package ru.selranex.dgismobile

import android.os.Bundle
import android.os.Looper
import android.view.View
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.qtproject.qt5.android.QtNative
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.selranex.backgroundphotoupload.data.platform.PhotoUploadWorkerFactory
import ru.selranex.backgroundphotoupload.domain.repository.IMediaUploadDispatcher
import ru.selranex.friendsonmap.domain.repository.ICasinoService
import ru.selranex.qsdk.UserInfoProvider
import v4android.NativeJournal

/** The process start and the launch of the map screen, as a device runs them. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * The Koin lookups throw if a module was not loaded, so each one checks that its module is
     * registered.
     */
    @Test fun applicationStartSetsUpLoggingKoinAndWorkManager() {
        val app = RuntimeEnvironment.getApplication() as GrymMobileApplication
        val koin = GlobalContext.get()
        assertNotNull(koin.get<UserInfoProvider>())
        assertNotNull(koin.get<ICasinoService>())           // friends on map module
        assertNotNull(koin.get<IMediaUploadDispatcher>())   // photo upload module
        assertTrue(app.workManagerConfiguration.workerFactory is PhotoUploadWorkerFactory)

        ru.selranex.logging.Log.i("Grym/StartTest", "written to the log file")
        // The line may still sit in a buffer until flushed, and the file would not yet hold it.
        ru.selranex.logging.Log.flush()
        // the process's one file logger, made by the first application of this test process
        val manager = Class.forName("ru.selranex.logging.LogManager")
        // This reads LogManager's private singleton, so it depends on the field names sInstance,
        // mFlushLoggers and path_.
        val loggers = manager.getDeclaredField("mFlushLoggers").apply { isAccessible = true }
            .get(manager.getDeclaredField("sInstance").apply { isAccessible = true }.get(null)) as List<*>
        // single fails on none and on more than one FileLogger.
        val fileLogger = loggers.single { it!!.javaClass.simpleName == "FileLogger" }!!
        val path = fileLogger.javaClass.getDeclaredField("path_").apply { isAccessible = true }.get(fileLogger) as String
        // Every file in the log directory is read, since the line may land in any of them.
        val log = File(path).parentFile!!.listFiles()!!.joinToString { it.readText() }
        assertTrue(log, log.contains("written to the log file"))
    }

    @Test fun launcherShowsSplashAndStartsTheCore() {
        // Cleared first, so only calls made by this launch are matched.
        NativeJournal.clear()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(GrymMobileActivity::class.java, intent).setup().get()
        // Work posted during setup, such as the splash and the core start, runs only when the main
        // looper idles.
        shadowOf(Looper.getMainLooper()).idle()

        val splash = activity.window.decorView.findViewById<View>(AppResources.id.splash_layout)!!
        assertEquals(View.VISIBLE, splash.visibility)
        assertNotNull(splash.findViewById<View>(AppResources.id.two_gis_logo))
        assertSame(activity, QtNative.activity())
        assertTrue(QtNative.activityDelegate() is GrymActivityDelegate)
        // This is the exact call text the journal records: two empty arguments, then the library
        // name.
        assertTrue(NativeJournal.calls().toString(), NativeJournal.calls().contains("QtNative.startApplication(, , v4android_x86_64)"))
    }

    @Test fun coreStateSavedToItsFileComesBackWhole() {
        val saver = NativeStateSaver(RuntimeEnvironment.getApplication())
        val state = Bundle()
        // The newline inside the state must survive the save and load round trip.
        saver.saveNativeStateToBundle(state, "map\nroute", true)
        assertEquals("map\nroute", saver.loadNativeStateFromBundle(state))
    }
}
