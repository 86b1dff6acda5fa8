package ru.selranex.backgroundphotoupload.data.platform

import android.graphics.Bitmap
import android.os.Looper
import android.webkit.MimeTypeMap
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.selranex.dgismobile.GrymMobileActivity
import v4android.NativeJournal

/** H3: the core's MediaPrepareWrapper prepares a picked photo and hands it back through mediaPrepared. */
@RunWith(RobolectricTestRunner::class)
class MediaPrepareTest {
    @Test fun preparePhotoReportsPreparedMediaToTheCore() {
        NativeJournal.clear()
        val app = RuntimeEnvironment.getApplication()
        // a device knows the jpg type; Robolectric's map starts empty
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg")
        Robolectric.buildActivity(GrymMobileActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!).setup()
        val picked = File(app.filesDir, "picked.jpg")
        picked.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

        MediaPrepareWrapper(5L).prepare("file://${picked.path};file://${app.filesDir}/missing.bin", "")
        val end = System.currentTimeMillis() + 15000
        while (NativeJournal.calls().count { it.startsWith("MediaPrepareWrapper.mediaPrepared") } < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        val prepared = NativeJournal.calls().filter { it.startsWith("MediaPrepareWrapper.mediaPrepared(5, ") }
        assertTrue(prepared.toString(), prepared.any {
            it.contains("\"uri\":\"content://ru.selranex.dgismobile4preview.sharefileprovider/photo/img_") &&
                it.contains("\"width\":40") && it.contains("\"height\":30") && !it.contains("prepareStatus") &&
                it.contains("\"originalUri\":\"file://${picked.path}\"")
        })
        // a file of no known type is refused as an invalid format ("1")
        assertTrue(prepared.toString(), prepared.any { it.contains("\"uri\":\"unsupported\"") && it.contains("\"prepareStatus\":\"1\"") })
    }
}
