package ru.selranex.dgismobile

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.speech.RecognizerIntent
import android.widget.DatePicker
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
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
import org.robolectric.shadows.ShadowDialog
import ru.selranex.androidhelpers.DesktopUtils
import ru.selranex.gmbase.GrymGlDetectorActivity
import v4android.NativeJournal

/** The services the core asks of the map activity, answered through its native methods. */
@RunWith(RobolectricTestRunner::class)
class ActivityServicesTest {
    private fun launch(): GrymMobileActivity {
        NativeJournal.clear()
        val app = RuntimeEnvironment.getApplication()
        val a = Robolectric.buildActivity(GrymMobileActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Every native callback carries this pointer, so the expected journal entries start with
        // 7.
        a.setActivityUtilPtr(7)
        return a
    }

    private fun calls(prefix: String) = NativeJournal.calls().filter { it.startsWith("GrymMobileActivity.$prefix") }

    @Test fun cameraPhotoIsSharedThroughTheFileProviderAndReported() {
        val a = launch()
        // An empty string means no camera app handled the capture intent.
        assertEquals("", a.requestCameraPhoto())   // no camera app: nothing is started
        val camera = android.content.ComponentName("cam", "cam.Camera")
        shadowOf(a.packageManager).addActivityIfNotPresent(camera)
        shadowOf(a.packageManager).addIntentFilterForActivity(camera,
            android.content.IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val uri = a.requestCameraPhoto()
        // The photo URI comes from the app's share file provider, not from a file path.
        assertTrue(uri, uri.startsWith("content://ru.selranex.dgismobile4preview.sharefileprovider/"))
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(Uri.parse(uri), started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null)
        // A cancelled capture is still reported, but with an empty URI.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("GrymMobileActivity.nativeImageCaptureRecieved(7, $uri)",
            "GrymMobileActivity.nativeImageCaptureRecieved(7, )"), calls("nativeImageCaptureRecieved"))
    }

    @Test fun pickedImagesAndTheDateReachTheCore() {
        val a = launch()
        // pickImages returns true once it has started the picker.
        assertTrue(a.pickImages(false, true))
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.action)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://x/0")))
        a.requestFileImagesViaSimpleIntent("Pick", true)
        val chooser = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://x/1")))
        assertEquals(listOf("GrymMobileActivity.nativeImageFilesRecieved(7, content://x/0)",
            "GrymMobileActivity.nativeImageFilesRecieved(7, content://x/1)"), calls("nativeImageFilesRecieved"))

        // this build has no media access (AppVersion.MEDIA_ACCESS_ENABLED): the file pickers start nothing
        a.requestFileImages("Pick", true, false)
        a.requestRecentFileImages()
        assertNull(shadowOf(a).nextStartedActivityForResult)
        // a multiple selection (request code 4) is reported as one list
        val clip = android.content.ClipData.newRawUri("", Uri.parse("content://x/2")).apply { addItem(android.content.ClipData.Item(Uri.parse("content://x/3"))) }
        a.onActivityResult(4, Activity.RESULT_OK, Intent().apply { clipData = clip })
        // A multiple selection is reported off the main thread, so this polls for up to 5 s.
        val deadline = System.currentTimeMillis() + 5000
        while (calls("nativeImageFilesRecieved").size < 3 && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals("GrymMobileActivity.nativeImageFilesRecieved(7, content://x/2;content://x/3)", calls("nativeImageFilesRecieved").last())
        // A multiple selection goes to nativeImageFilesRecieved, never to the recent-files
        // callback.
        assertTrue(calls("nativeRecentImageFilesRecieved").isEmpty())

        a.openCalendar(0, 0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as android.app.DatePickerDialog
        // Calendar months count from 0, so 1 is February; 29 February 2024 exists because 2024 is
        // a leap year.
        dialog.datePicker.updateDate(2024, 1, 29)
        dialog.onClick(dialog, android.content.DialogInterface.BUTTON_POSITIVE)
        val date = calls("nativeCalendarDateSelected").single().substringAfter("(7, ").removeSuffix(")").toLong()
        val cal = java.util.Calendar.getInstance().apply { timeInMillis = date }
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH.
        assertEquals(listOf(2024, 1, 29), listOf(cal.get(1), cal.get(2), cal.get(5)))
    }

    @Test fun bluetoothVoicePermissionsAndSmsCodeAreAnswered() {
        val a = launch()
        a.requestEnableBluetooth()
        val bt = shadowOf(a).nextStartedActivityForResult
        assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE", bt.intent.action)
        shadowOf(a).receiveResult(bt.intent, Activity.RESULT_OK, null)
        // RESULT_OK is reported as connected.
        assertEquals(listOf("GrymMobileActivity.nativeBluetoothConnectedChanged(true)"), calls("nativeBluetoothConnectedChanged"))

        // voice input result (request code 5) and an empty one, which is not reported
        val voice = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("кафе", "кофе"))
        a.onActivityResult(5, Activity.RESULT_OK, voice)
        a.onActivityResult(5, Activity.RESULT_OK, Intent())
        // Only the first recognition result is passed on, together with request code 5.
        assertEquals(listOf("GrymMobileActivity.nativeVoiceRecognitionResult(7, 5, кафе)"), calls("nativeVoiceRecognitionResult"))

        DesktopUtils.requestPermissions(a, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), 42)
        // There are two permissions but only one result, so "x" has no grant and
        // permissionWasGranted returns false for it.
        a.onRequestPermissionsResult(42, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, "x"),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("GrymMobileActivity.nativePermissionRequestCallback(42)"), calls("nativePermissionRequestCallback"))
        assertTrue(a.permissionWasGranted(42, android.Manifest.permission.ACCESS_FINE_LOCATION))
        assertFalse(a.permissionWasGranted(42, "x"))

        // the core asks for an SMS code; Play services' broadcast carries the message
        shadowOf(a.application).grantPermissions(SmsRetriever.SEND_PERMISSION)
        // The private method is reached through reflection.
        GrymMobileActivity::class.java.getDeclaredMethod("requestSmsCodeRetrieve").apply { isAccessible = true }.invoke(a)
        fun sms(text: String) = Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text)
        a.applicationContext.sendBroadcast(sms("Ваш код 4821"))
        shadowOf(Looper.getMainLooper()).idle()
        a.applicationContext.sendBroadcast(sms("Ваш код 1111"))   // one code per request
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("GrymMobileActivity.nativeSmsCodeRetrieveResult(7, 4821)"), calls("nativeSmsCodeRetrieveResult"))
    }

    @Test fun launchDataIsReadOnceAndPipFollowsTheDevice() {
        val a = launch()
        a.getOpenCommand()
        // The first read consumes the open command.
        assertNull(a.getOpenCommand())   // read once
        assertNull(a.getPushData())
        // The referrer is an empty string, not null.
        assertEquals("", a.getOpenCommandReferrer())

        assertFalse(a.isPipModeAvailable())
        shadowOf(a.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        assertTrue(a.isPipModeAvailable())
        a.setPictureInPictureEnabled(true, 16, 9, 0, 0, 160, 90, false)
        // The PiP state is read through reflection from the private mPipManager.
        val pip = GrymMobileActivity::class.java.getDeclaredField("mPipManager").apply { isAccessible = true }.get(a) as PipManager
        assertTrue(pip.mPipModeNeeded)

        a.setNavigationBarColorNative(0xff112233.toInt())
        a.removeJavaSplash()
        // The colour is applied only after the splash is removed and the looper has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0xff112233.toInt(), a.window.navigationBarColor)
    }

    @Test fun glDetectorRunsOnceAndStoresWhatTheCollectorReads() {
        val a = launch()
        val app = a.applicationContext
        // A true result means the detector activity was started.
        assertTrue(GrymGlDetectorActivity.runDetectorIfNeeded(a, 12))
        val started = shadowOf(a).nextStartedActivityForResult
        val detector = Robolectric.buildActivity(GrymGlDetectorActivity::class.java, started.intent).create().get()
        detector.finishWithResult("Adreno (TM) 305", "")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(detector.isFinishing)
        assertTrue(GrymGlDetectorActivity.runDetectorIfNeeded(a, 12))   // no version yet: again
        detector.finishWithResult("Adreno (TM) 305", "OpenGL ES 3.0")
        shadowOf(Looper.getMainLooper()).idle()
        // With both the renderer and the version stored, the detector is not run again.
        assertFalse(GrymGlDetectorActivity.runDetectorIfNeeded(a, 12))
        val info = HashMap<String, Any?>()
        // This holder is backed by a map; the getters cast, so a value stored under a different
        // type throws.
        SystemInformationCollector(a).collectInformation(object : SystemInformationCollector.SystemInformationHolder() {
            override fun has(name: String) = info.containsKey(name)
            override fun getBoolean(name: String) = info[name] as Boolean
            override fun getInt(name: String) = info[name] as Int
            override fun getLong(name: String) = info[name] as Long
            override fun getDouble(name: String) = info[name] as Double
            override fun getString(name: String) = info[name] as String?
            override fun set(name: String, value: Boolean) { info[name] = value }
            override fun set(name: String, value: Int) { info[name] = value }
            override fun set(name: String, value: Long) { info[name] = value }
            override fun set(name: String, value: Double) { info[name] = value }
            override fun set(name: String, value: String) { info[name] = value }
        }, false, "b", "ru", app.filesDir.path)
        assertEquals("Adreno (TM) 305", info["dgs_glRenderer"])
        // The GPU level comes from the renderer the detector stored.
        assertEquals(2, info["dgs_gpuLevel"])
        assertEquals("Adreno (TM) 305", GrymGlDetectorActivity.loadRenderer(app))
        assertEquals("OpenGL ES 3.0", GrymGlDetectorActivity.loadVersion(app))
    }
}
