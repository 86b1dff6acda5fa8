/*
 * Robolectric tests of the static helpers the core calls for audio focus, battery optimisation
 * screens, device information, location settings, the options file and the jurisdiction flag. Each
 * test sets shadow system state, calls a helper, and checks what the helper read, returned or
 * started. The V4options and Jurisdiction tests clear static caches through reflection and then
 * reload, so the state written to files or preferences is read afresh; they undo their changes at
 * the end.
 */
package ru.selranex.qsdk

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.media.AudioManager
import android.os.PowerManager
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.selranex.hms.HmsLocationProvider
import java.io.File

/** The device bridges the core calls. */
@RunWith(RobolectricTestRunner::class)
class DeviceBridgesTest {
    /**
     * A getter, so each access reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test fun audioFocusIsTakenAndGivenBack() {
        val shadowAudio = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        // The duck behaviour is expected to request AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK.
        AudioFocusHelper.setAudioFocus(app, true, AudioFocusHelper.BEHAVIOUR_DUCK_OTHERS)
        val request = shadowAudio.lastAudioFocusRequest.audioFocusRequest
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, request.focusGain)
        AudioFocusHelper.setAudioFocus(app, false, AudioFocusHelper.BEHAVIOUR_DUCK_OTHERS)
        // Releasing focus must abandon the very request object that was taken.
        assertEquals(request, shadowAudio.lastAbandonedAudioFocusRequest)
        // The mute behaviour maps to AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE instead.
        AudioFocusHelper.setAudioFocus(app, true, AudioFocusHelper.BEHAVIOUR_MUTE_OTHERS)
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE, shadowAudio.lastAudioFocusRequest.audioFocusRequest.focusGain)
        AudioFocusHelper.setAudioFocus(app, false, 0)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Enabling volume control binds the activity's volume keys to the music stream.
        AudioFocusHelper.setVolumeControl(activity, true)
        assertEquals(AudioManager.STREAM_MUSIC, activity.volumeControlStream)
    }

    @Test fun batteryOptimizationExemptionOpensTheSystemScreen() {
        // By default the app is not exempt, so the optimiser counts as enabled.
        assertTrue(BatteryPermissions.isOptimizerEnabled(app))
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIgnoringBatteryOptimizations(app.packageName, true)
        assertFalse(BatteryPermissions.isOptimizerEnabled(app))
        assertTrue(BatteryPermissions(app).requestDisableOptimization())
        val started = shadowOf(app).nextStartedActivity
        // Either the per-app request dialog or the general settings list is accepted.
        assertTrue(started.action, started.action == Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            || started.action == Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
    }

    @Test fun onHuaweiTheSystemManagersStartupScreenIsOpened() {
        val screen = "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"
        // Installing this package with the startup activity makes the vendor screen resolvable; it
        // is deleted at the end.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.huawei.systemmanager"
            activities = arrayOf("com.huawei.systemmanager.MainActivity", screen).map { name ->
                ActivityInfo().apply { this.name = name; packageName = "com.huawei.systemmanager" } }.toTypedArray()
        })
        assertTrue(BatteryPermissions(app).requestDisableOptimization())
        // The specific startup screen must be opened, not the package's main activity.
        assertEquals(screen, shadowOf(app).nextStartedActivity.component!!.className)
        shadowOf(app.packageManager).deletePackage("com.huawei.systemmanager")
    }

    @Test fun deviceInformationAndAdvertisingIdWithoutPlayServices() {
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        // advertisedMem is 4 GiB (4L shl 30 = 4294967296) and totalMem is 3 GiB; the assertion
        // shows the advertised figure is the one reported.
        shadowOf(am).setMemoryInfo(android.app.ActivityManager.MemoryInfo().apply { advertisedMem = 4L shl 30; totalMem = 3L shl 30 })
        assertEquals(4L shl 30, SystemInformationCollector.getMemorySizeBytes(app))
        assertFalse(SystemInformationCollector.isGooglePlayInstalled(app))
        // This is a different collector, from the dgismobile package.
        assertTrue(ru.selranex.dgismobile.SystemInformationCollector.cpuCores() >= 1)
        assertNull(AdvertisementInfoGMS.getAdvertisingIdInfo(app))   // no Play services here
        assertNull(AdvertisementInfoHMS.getAdvertisingIdInfo(app))   // no HMS
        assertFalse(HmsLocationProvider.isAvailable(Robolectric.buildActivity(Activity::class.java).get(), false))
    }

    @Test fun locationSettingsRequestFailsWithoutPlayServicesAndStaysFailed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertFalse(GmsLocationMethodsRequest.request(activity, 9, "no location"))
        // An OK dialog result after a failed request does not make later requests succeed.
        GmsLocationMethodsRequest.dialogActivityResultReceived(Activity.RESULT_OK)
        assertFalse(GmsLocationMethodsRequest.request(activity, 9, "no location"))
    }

    @Test fun optionsComeFromTheFileAndUnsignedPackagesAreRefused() {
        // The cached options are cleared by reflection before forget(), so the file written next
        // is the one read.
        V4options::class.java.getDeclaredField("mCachedOptions").apply { isAccessible = true }.set(null, null)
        V4options.forget()
        File(app.getExternalFilesDir(null), "v4.options").writeText("--gatest --Push_Tag=a=b\n-G")
        val pkg = PackageInfo().apply { packageName = "ru.selranex.dgisconfiguration.dev" }
        pkg.applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = pkg.packageName }
        shadowOf(app.packageManager).installPackage(pkg)
        assertTrue(V4options.contains(app, "--gatest"))
        // The name is matched as "--push-tag", and only the first '=' separates it from its value
        // "a=b".
        assertEquals("a=b", V4options.value(app, "--push-tag"))
        assertTrue(V4options.devMode(app))
        // The installed package carries no signatures, so its options are ignored.
        assertTrue(V4options.getOptionWordsFromExternalPackagesCached(app).isEmpty())   // unsigned: ignored
        // "--gatest" has no number attached, so the default 7 comes back.
        assertEquals(7L, V4options.longValue(app, "--gatest", 7L))
        File(app.getExternalFilesDir(null), "v4.options").delete()
        V4options.forget()
        // After the file is deleted, forget() drops the cached words, so the option disappears.
        assertFalse(V4options.contains(app, "--gatest"))
    }

    @Test fun jurisdictionIsStoredAndReadBack() {
        // a new process loads the stored values again
        fun reload() = Jurisdiction::class.java.getDeclaredField("mLoaded").apply { isAccessible = true }.set(null, false)
        reload()
        // With nothing stored yet, anonymize is false and the value is not yet initialised from
        // the core.
        assertFalse(Jurisdiction.anonymize(app))
        assertFalse(Jurisdiction.isInitializedFromCpp(app))
        // the core's first value equals the default: it is still stored, and read back so by the next process
        Jurisdiction.setJurisdiction(app, false)
        reload()
        assertTrue(Jurisdiction.isInitializedFromCpp(app))
        Jurisdiction.setJurisdiction(app, true)
        assertTrue(Jurisdiction.isInitializedFromCpp(app))
        reload()
        // The true value survives a reload.
        assertTrue(Jurisdiction.anonymize(app))
        // Stores false again, so the test leaves the default behind.
        Jurisdiction.setJurisdiction(app, false)
    }
}
