package ru.selranex.backgroundphotoupload.data.platform

import android.graphics.Bitmap
import android.os.Looper
import android.webkit.MimeTypeMap
import androidx.exifinterface.media.ExifInterface
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.selranex.dgismobile.GrymMobileActivity
import v4android.NativeJournal

/** The core's MediaPrepareWrapper prepares a picked photo and hands it back through mediaPrepared. */
@RunWith(RobolectricTestRunner::class)
class MediaPrepareTest {
    @Test fun preparePhotoReportsPreparedMediaToTheCore() {
        NativeJournal.clear()
        val app = RuntimeEnvironment.getApplication()
        // a device knows the jpg type; Robolectric's map starts empty
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg")
        Robolectric.buildActivity(GrymMobileActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!).setup()
        val picked = File(app.filesDir, "picked.jpg")
        // A 40×30 bitmap; turned by 90 degrees, the upright copy is expected to be 30 wide and 40
        // high.
        picked.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // taken in portrait: the camera stored the pixels sideways and says so in EXIF
        ExifInterface(picked).run { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()); saveAttributes() }

        // Two addresses split by ';', the photo and a missing file; each gets its own
        // mediaPrepared.
        MediaPrepareWrapper(5L).prepare("file://${picked.path};file://${app.filesDir}/missing.bin", "")
        // Its own wait loop, which waits for both reports; passing the deadline only leaves the
        // asserts below to fail.
        val end = System.currentTimeMillis() + 15000
        while (NativeJournal.calls().count { it.startsWith("MediaPrepareWrapper.mediaPrepared") } < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        val prepared = NativeJournal.calls().filter { it.startsWith("MediaPrepareWrapper.mediaPrepared(5, ") }
        // The report is matched to its input by originalUri, not by position.
        val photo = prepared.single { it.contains("\"originalUri\":\"file://${picked.path}\"") }
        assertTrue(photo, photo.contains("\"uri\":\"content://ru.selranex.dgismobile4preview.sharefileprovider/photo/img_") &&
            photo.contains("\"width\":30") && photo.contains("\"height\":40") && !photo.contains("prepareStatus"))
        // the copy is upright and says so, so that a viewer doesn't turn it again
        val copy = File(app.cacheDir, "photo/" + photo.substringAfter("/photo/").substringBefore("\""))
        assertEquals(ExifInterface.ORIENTATION_NORMAL, ExifInterface(copy).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
        // and its md5 is that of the copy, read back through the provider's address
        val md5 = java.security.MessageDigest.getInstance("MD5").digest(copy.readBytes()).joinToString("") { "%02x".format(it) }
        assertTrue(photo, photo.contains("\"md5\":\"$md5\""))
        // a file of no known type is refused as an invalid format ("1")
        assertTrue(prepared.toString(), prepared.any { it.contains("\"uri\":\"unsupported\"") && it.contains("\"prepareStatus\":\"1\"") })
    }
}
