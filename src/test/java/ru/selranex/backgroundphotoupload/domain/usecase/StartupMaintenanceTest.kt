package ru.selranex.backgroundphotoupload.domain.usecase

import android.os.Looper
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.selranex.androidhelpers.SharedPreferencesHelper
import ru.selranex.backgroundphotoupload.data.platform.BackgroundPhotoUploadWrapper
import ru.selranex.backgroundphotoupload.data.platform.TestServer
import ru.selranex.backgroundphotoupload.data.platform.waitFor
import ru.selranex.backgroundphotoupload.domain.entity.BssEvent
import ru.selranex.backgroundphotoupload.domain.entity.MediaType
import ru.selranex.backgroundphotoupload.domain.entity.RequestsStorageWorkInfo
import ru.selranex.backgroundphotoupload.domain.entity.SuccessBssEventPayload
import ru.selranex.backgroundphotoupload.domain.repository.IBssEventsStorage
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage
import ru.selranex.dgismobile.GrymMobileActivity
import v4android.NativeJournal

/** The core's startup call replays stored BSS events, drops orphans and finished works with their previews, and restarts pending uploads. */
@RunWith(RobolectricTestRunner::class)
class StartupMaintenanceTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: TestServer? = null

    @After fun tearDown() { server?.stop() }


    @Test fun startupReplaysStoredEventsAndRestartsPendingWorks() {
        NativeJournal.clear()
        SharedPreferencesHelper.getQAndroidSharedPreference(app).edit().putString("AuthToken", "tok").commit()
        // Every request gets 404; the test only checks that the init request is sent.
        server = TestServer { null }
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(GrymMobileActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val backend = """{"backendUrl":"${server!!.url}","apiKey":"key"}"""
        val file = File(app.cacheDir, "startup.jpg").apply { writeBytes(ByteArray(6)) }
        // a photo queued in an earlier run, with its events left unsent
        BackgroundPhotoUploadWrapper(3L).uploadPhoto(
            """{"uuid":"cand-2","objectId":"obj2","previewPath":"","status":0,"bssData":"bss2","uri":"file://${file.path}","type":"Photo","albumId":""}""",
            backend)
        val works = GlobalContext.get().get<IPhotoUploadWorkInfoStorage>()
        waitFor({ "stored work" }) { works.getPendingWorks().isNotEmpty() }
        val events = GlobalContext.get().get<IBssEventsStorage>()
        // a finished work whose preview is stored as the core was handed it
        val preview = File(app.cacheDir, "done-preview.jpg").apply { writeBytes(ByteArray(3)) }
        runBlocking {
            // A Done work for another object, with a preview file that startup must delete along
            // with the work.
            works.addWorkInfo(RequestsStorageWorkInfo(UUID.randomUUID(), IPhotoUploadWorkInfoStorage.WorkStatus.Done, 1L,
                "obj9", "cand-9", "file://${preview.path}", MediaType.Photo, "file://${file.path}", "tok", "bss9", null, ""))
            // Ok is added before Error, and the core must receive them in that order, each with
            // bss2 from the stored work.
            events.addEvent(BssEvent(UUID.randomUUID(), "cand-2", IBssEventsStorage.EventType.Ok, null, 1L,
                SuccessBssEventPayload("srv-2", "2024", "prov", "me")))
            events.addEvent(BssEvent(UUID.randomUUID(), "cand-2", IBssEventsStorage.EventType.Error, "boom", 2L, null))
            // An event for a candidate with no stored work is dropped and reaches the core through
            // no call.
            events.addEvent(BssEvent(UUID.randomUUID(), "nobody", IBssEventsStorage.EventType.Error, "lost", 3L, null))
        }

        val startup = BackgroundPhotoUploadStartupUseCase(11L)
        startup.doHeavyStartupOperations(backend)
        // The second call must do nothing; otherwise the list of sends below would hold more than
        // two entries.
        startup.doHeavyStartupOperations(backend) // one-shot

        // All three results are awaited together because startup works asynchronously.
        waitFor({ "events sent, preview deleted and work restarted: ${NativeJournal.calls()} ${server!!.requests}" }) {
            runBlocking { events.getEvents().isEmpty() } && !preview.exists() && server!!.requests.any { it.startsWith("POST /3.0/objects/obj2/media/init") }
        }
        val bss = NativeJournal.calls().filter { it.startsWith("BackgroundPhotoUploadStartupUseCase.send") }
        assertEquals(listOf(
            """BackgroundPhotoUploadStartupUseCase.sendBssAddPhotoSuccess(11, {"backendPhotoUuid":"srv-2","creationTime":"2024","provider":"prov","author":"me"}, bss2)""",
            """BackgroundPhotoUploadStartupUseCase.sendBssPhotoUploadError(11, {"errorInfo":{"message":"boom"}}, bss2)"""), bss)
        // malformed backend settings are logged and dropped, not thrown to the core
        BackgroundPhotoUploadStartupUseCase(12L).doHeavyStartupOperations("{broken")
    }
}
