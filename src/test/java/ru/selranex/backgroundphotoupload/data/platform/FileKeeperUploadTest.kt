package ru.selranex.backgroundphotoupload.data.platform

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.selranex.androidhelpers.SharedPreferencesHelper
import ru.selranex.dgismobile.GrymMobileActivity
import v4android.NativeJournal

/** The core's FileKeeperUploadWrapper uploads one media's chunks and finishes it on the URLs the core passes. */
@RunWith(RobolectricTestRunner::class)
class FileKeeperUploadTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: TestServer? = null

    @After fun tearDown() { server?.stop() }


    /**
     * Every progress report to the core, in order; the checks match on "id, status," and read the
     * last entry.
     */
    private fun progress() = NativeJournal.calls().filter { it.startsWith("FileKeeperUploadWrapper.uploadProgressChanged") }

    private fun upload(wrapper: FileKeeperUploadWrapper, id: String) {
        // 6 bytes with chunkSize 4 give chunks of 4 and 2 bytes, which matches chunkNumber 2.
        val file = File(app.cacheDir, "$id.jpg").apply { writeBytes(ByteArray(6) { it.toByte() }) }
        wrapper.uploadMedia(
            """{"hash":"h","uploadUrl":"${server!!.url}/up/$id","finishUrl":"${server!!.url}/fin/$id","chunkSize":4,"chunkNumber":2,"remainingChunks":[],"photoUuid":"$id"}""",
            "file://${file.path}", "key")
    }

    @Test fun uploadMediaSendsChunksAndFinishesThenReportsProgress() {
        NativeJournal.clear()
        // Counts the PUTs to m4 so that only the second one drops the connection.
        var m4Puts = 0
        SharedPreferencesHelper.getQAndroidSharedPreference(app).edit().putString("AuthToken", "tok").commit()
        // m2 is always refused with 500, m7 always drops, and m4 drops only on its second PUT.
        server = TestServer { call ->
            when (call) {
                "PUT /up/m1", "POST /fin/m1", "PUT /up/m5", "POST /fin/m5", "PUT /up/m6", "POST /fin/m6" -> 204 to ""
                "PUT /up/m2" -> 500 to ""
                "PUT /up/m7" -> 0 to ""
                "POST /fin/m7" -> 204 to ""
                "PUT /up/m4" -> if (++m4Puts == 2) 0 to "" else 204 to ""
                "POST /fin/m4" -> 204 to ""
                else -> null
            }
        }
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(GrymMobileActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val wrapper = FileKeeperUploadWrapper(5L)

        // the core sends several media at once: one queue uploads each of them once
        val sent = listOf("m1", "m5", "m6")
        sent.forEach { upload(wrapper, it) }
        // Each media is awaited by its status-5 report, such as "m1, 5,", because the three may
        // finish in any order.
        waitFor({ "finish of $sent: ${progress()}" }) { sent.all { id -> progress().any { it.contains("$id, 5,") } } }
        // Sorted because the uploads interleave; each media sends two chunks and one finish,
        // exactly once.
        assertEquals(sent.flatMap { listOf("PUT /up/$it 1tok 4", "PUT /up/$it 2tok 2", "POST /fin/$it tok 0") }.sorted(),
            server!!.requests.sorted())
        // For each media the reports are 50 after the first of two chunks, 100 after the second,
        // then status 5 when it finishes.
        assertEquals(listOf(
            "FileKeeperUploadWrapper.uploadProgressChanged(5, m1, 3, 50)",
            "FileKeeperUploadWrapper.uploadProgressChanged(5, m1, 3, 100)",
            "FileKeeperUploadWrapper.uploadProgressChanged(5, m1, 5, 100)"), progress().filter { it.contains("m1,") })
        // Three reports for each of three media; one more would mean an upload was repeated.
        assertEquals(9, progress().size)

        // a chunk the server refuses (after the retry pass) ends as an upload error, with no finish
        upload(wrapper, "m2")
        // Status 4 is the error report.
        waitFor({ "error of m2: ${progress()}" }) { progress().any { it.contains("m2, 4,") } }
        assertTrue(server!!.requests.none { it.startsWith("POST /fin/m2") })
        // An error reports progress 0.
        assertEquals("FileKeeperUploadWrapper.uploadProgressChanged(5, m2, 4, 0)", progress().last())

        // the connection drops on every chunk sent: an upload error too, with no finish
        upload(wrapper, "m7")
        waitFor({ "error of m7: ${progress()}" }) { progress().any { it.contains("m7, 4,") } }
        assertTrue(server!!.requests.none { it.startsWith("POST /fin/m7") })

        // media whose stream can no longer be opened: no chunk counts as sent, and the upload is not finished
        Robolectric.setupContentProvider(GoneMediaProvider::class.java, "gone.media")
        // The provider gives no stream for this address.
        wrapper.uploadMedia(
            """{"hash":"h","uploadUrl":"${server!!.url}/up/m3","finishUrl":"${server!!.url}/fin/m3","chunkSize":4,"chunkNumber":1,"remainingChunks":[],"photoUuid":"m3"}""",
            "content://gone.media/m3", "key")
        waitFor({ "error of m3: ${progress()}" }) { progress().any { it.contains("m3, 4,") } }
        // Not even the first chunk is tried when the stream cannot be opened.
        assertTrue(server!!.requests.none { it.contains("/m3") })

        // the server drops the connection while the second chunk is sent: what is sent again is that chunk
        val file = File(app.cacheDir, "m4.jpg").apply { writeText("AAAABBBBCCCCDDDDEEEE") }
        // 20 bytes in five 4-byte chunks; the second PUT drops, and only chunk 2 is sent again.
        wrapper.uploadMedia(
            """{"hash":"h","uploadUrl":"${server!!.url}/up/m4","finishUrl":"${server!!.url}/fin/m4","chunkSize":4,"chunkNumber":5,"remainingChunks":[],"photoUuid":"m4"}""",
            "file://${file.path}", "key")
        waitFor({ "finish of m4: ${progress()}" }) { progress().any { it.contains("m4, 5,") } }
        // Each PUT becomes its chunk number, the first character of "2tok" in the third field,
        // plus its body; reading one character holds only while chunkNumber stays below 10.
        assertEquals(listOf("1 AAAA", "2 BBBB", "2 BBBB", "3 CCCC", "4 DDDD", "5 EEEE"), server!!.requests.zip(server!!.bodies)
            .filter { it.first.startsWith("PUT /up/m4") }.map { (request, body) -> "${request.split(" ")[2][0]} $body" })
    }
}

/** A provider whose media is gone: no size and no stream. */
class GoneMediaProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * A null cursor gives no size.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    /**
     * A null descriptor gives no stream.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
}
