package ru.selranex.backgroundphotoupload.data.platform

import android.os.Looper
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.selranex.androidhelpers.SharedPreferencesHelper
import ru.selranex.backgroundphotoupload.domain.entity.backendParamsFromJson
import ru.selranex.backgroundphotoupload.domain.repository.IBackgroundUploader
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage
import ru.selranex.dgismobile.GrymMobileActivity
import v4android.NativeJournal

/** The core's BackgroundPhotoUploadWrapper through WorkManager's PhotoUploadWorker to the backend. */
@RunWith(RobolectricTestRunner::class)
class BackgroundPhotoUploadTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Nullable so that tearDown can run even when the test fails before the server is made.
     */
    private var server: TestServer? = null

    @After fun tearDown() { server?.stop() }

    private fun startActivity(): ActivityController<GrymMobileActivity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(GrymMobileActivity::class.java, intent).setup()
        // Drains what setup posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    private fun waitFor(what: String, cond: () -> Boolean) = waitFor({ what }, cond)
    private fun photo(bytes: Int): String {
        // A unique name per call keeps earlier files from being reused; the bytes run 0, 1, 2 and
        // so on, so the chunks differ.
        val file = File(app.cacheDir, "photo${System.nanoTime()}.jpg").apply { writeBytes(ByteArray(bytes) { it.toByte() }) }
        return "file://${file.path}"
    }

    @Test fun uploadPhotoRunsThroughWorkManagerAndReportsToTheCore() {
        NativeJournal.clear()
        // The uploader reads the token from these preferences; "tok" then appears in the server's
        // request log.
        SharedPreferencesHelper.getQAndroidSharedPreference(app).edit().putString("AuthToken", "tok").putString("AppInstanceId", "i1").commit()
        // The answers read server!!.url only when a request arrives, which is after this
        // assignment.
        server = TestServer { call ->
            when (call) {
                "POST /3.0/objects/obj1/media/init" -> 200 to """{"media":[{"id":"srv-1","uid":"cand-1","upload_url":"${server!!.url}/up","finish_url":"${server!!.url}/fin","chunks_number":2,"max_chunk_size":4}]}"""
                "PUT /up", "POST /fin" -> 204 to ""
                else -> null
            }
        }
        val controller = startActivity()
        val backend = """{"backendUrl":"${server!!.url}","apiKey":"key"}"""
        val wrapper = BackgroundPhotoUploadWrapper(7L)
        // The 6-byte photo with max_chunk_size 4 is sent as chunks of 4 and 2 bytes.
        wrapper.uploadPhoto(
            """{"uuid":"cand-1","objectId":"obj1","previewPath":"","status":0,"bssData":"bss","uri":"${photo(6)}","type":"Photo","albumId":"album-1"}""",
            backend
        )
        val storage = GlobalContext.get().get<IPhotoUploadWorkInfoStorage>()
        waitFor("stored work") { runBlocking { storage.getPendingWorks().isNotEmpty() } }
        // the core asks for the object's pending queue: the candidate comes back as it was stored
        assertEquals("album-1", JSONArray(wrapper.uploadQueue("obj1")).getJSONObject(0).getString("albumId"))

        // the app leaves the foreground: the startup use case hands the pending works to WorkManager
        runBlocking { GlobalContext.get().get<IBackgroundUploader>().scheduleWork(backendParamsFromJson(backend)) }
        // the system runs it: the worker is made by the application's configuration from WorkerParameters
        // built as WorkManager's WorkerWrapper builds them
        val wm = WorkManagerImpl.getInstance(app)
        // single() expects exactly one work under the unique name.
        val info = wm.getWorkInfosForUniqueWork("BackgroundPhotoUploadTag").get().single()
        val spec = runBlocking(Dispatchers.IO) { wm.workDatabase.workSpecDao().getWorkSpec(info.id.toString())!! }
        val config = (app as Configuration.Provider).workManagerConfiguration
        // Run attempt count 0 and generation 0, as on a first attempt.
        val params = WorkerParameters(info.id, spec.input, info.tags, WorkerParameters.RuntimeExtras(), 0, 0,
            config.executor, config.workerCoroutineContext, wm.workTaskExecutor, config.workerFactory,
            WorkProgressUpdater(wm.workDatabase, wm.workTaskExecutor),
            WorkForegroundUpdater(wm.workDatabase, wm.processor, wm.workTaskExecutor))
        // The app's workerFactory builds the worker, so it gets the app's dependencies; the !!
        // fails if no worker is made for the class.
        val worker = config.workerFactory.createWorkerWithDefaultFallback(app, spec.workerClassName, params)!!
        val result = worker.startWork()
        // The failure message lists the requests seen so far.
        waitFor({ "worker done " + server!!.requests }) { result.isDone }
        assertEquals(ListenableWorker.Result.success(), result.get())
        // Only the text before " tok" is compared: "PUT /up 1tok 4" becomes "PUT /up 1", so chunk
        // numbers are checked but token and sizes are not.
        assertEquals(listOf("POST /3.0/objects/obj1/media/init tok 4", "PUT /up 1tok 4", "PUT /up 2tok 2", "POST /fin tok 0").map { it.substringBefore(" tok") },
            server!!.requests.map { it.substringBefore(" tok") }.map { it })

        // back in the foreground, the stored result reaches the core
        controller.pause().resume()
        // photoUploaded arrives asynchronously after the resume, so the test waits for it before
        // the exact check.
        waitFor("photoUploaded") { NativeJournal.calls().any { it.startsWith("BackgroundPhotoUploadWrapper.photoUploaded") } }
        assertTrue(NativeJournal.calls().toString(),
            NativeJournal.calls().contains("BackgroundPhotoUploadWrapper.photoUploaded(7, obj1, cand-1, srv-1, bss)"))
    }
}
