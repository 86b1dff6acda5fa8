package ru.selranex.messenger.data.platform

import android.os.Looper
import java.io.File
import java.util.UUID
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
import ru.selranex.backgroundphotoupload.data.platform.TestServer
import ru.selranex.backgroundphotoupload.data.platform.waitFor
import ru.selranex.dgismobile.GrymMobileActivity
import v4android.NativeJournal

/** The core's MessengerMediaUploadWrapper uploads chat media through the dispatcher to the backend. */
@RunWith(RobolectricTestRunner::class)
class MessengerMediaUploadTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: TestServer? = null

    /**
     * Stops the server even when an assertion fails.
     */
    @After fun tearDown() { server?.stop() }


    private fun calls() = NativeJournal.calls().filter { it.startsWith("MessengerMediaUploadWrapper.media") }

    private fun media(uuid: String, chatId: String): String {
        // 6 bytes with a maxChunkSize of 4 give two chunks, 4 + 2, matching chunksNumber 2.
        val file = File(app.cacheDir, "$uuid.jpg").apply { writeBytes(ByteArray(6) { it.toByte() }) }
        return """{"uuid":"$uuid","chatId":"$chatId","previewPath":"","type":"photo","uri":"file://${file.path}"}"""
    }

    @Test fun uploadMediaReachesTheCoreAndAFailedInitCanBeRetried() {
        NativeJournal.clear()
        SharedPreferencesHelper.getQAndroidSharedPreference(app).edit().putString("AuthToken", "tok").commit()
        var initOk = false
        // The handler maps "METHOD path" to a code and body, and null for unknown calls; the init
        // fails with 500 until initOk is set.
        server = TestServer { call ->
            when (call) {
                "POST /api/1.0/chats/42/resources/init" -> if (initOk) 200 to
                    """{"id":77,"uid":"u","uploadUrl":"${server!!.url}/up","finishUrl":"${server!!.url}/fin","chunksNumber":2,"maxChunkSize":4}"""
                    else 500 to ""
                "PUT /up", "POST /fin" -> 204 to ""
                else -> null
            }
        }
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(GrymMobileActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // 9 is the id passed back in every call to the core.
        val wrapper = MessengerMediaUploadWrapper(9L)
        wrapper.start("""{"backendUrl":"${server!!.url}","apiKey":"key"}""")
        val uuid = UUID.randomUUID().toString()

        // the backend refuses the init: the core hears of the error
        wrapper.uploadMedia(media(uuid, "42"))
        // The first lambda gives the failure message if the wait times out.
        waitFor({ "error: ${calls()}" }) { calls().contains("MessengerMediaUploadWrapper.mediaUploadError(9, $uuid)") }

        // the core retries the stored request (its hash kept): init, chunks and finish, then the uploaded media id
        initOk = true
        wrapper.retryUploadMedia(uuid)
        waitFor({ "uploaded: ${calls()} ${server!!.requests}" }) { calls().any { it.startsWith("MessengerMediaUploadWrapper.mediaUploaded") } }
        assertEquals("MessengerMediaUploadWrapper.mediaUploaded(9, $uuid, 77)", calls().last())
        // Progress of 90 is reported on the way, before the media id.
        assertTrue(calls().toString(), calls().contains("MessengerMediaUploadWrapper.mediaUploadProgressChanged(9, $uuid, 90)"))
        // Drops the failed init and the retried init, leaving two chunk PUTs then the finish.
        assertEquals(listOf("PUT /up", "PUT /up", "POST /fin"), server!!.requests.drop(2).map { it.substringBefore(" ") + " " + it.split(" ")[1] })

        // a cancelled request is not uploaded again on retry
        wrapper.cancelUploadMedia(uuid)
        // Gives the cancel time to take effect before counting.
        Thread.sleep(200)
        val before = server!!.requests.size
        wrapper.retryUploadMedia(uuid)
        Thread.sleep(300)
        // Runs any main-looper work the retry posted before the count is compared.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, server!!.requests.size)
    }
}
