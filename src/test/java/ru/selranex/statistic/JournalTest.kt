package ru.selranex.statistic

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The push journal records received and clicked pushes for the core to collect. */
@RunWith(RobolectricTestRunner::class)
class JournalTest {
    @Test fun pushJournalRecordsAndHandsOverOnce() {
        val app = RuntimeEnvironment.getApplication()
        // Collects whatever earlier runs left, so the counts below start from an empty journal.
        PushJournal.processLogs(app)
        PushJournal.log(app, PushJournal.PUSH_RECEIVED, "{\"id\":\"p1\"}")
        Thread.sleep(2)   // each session file is named by its millisecond
        PushJournal.log(app, PushJournal.PUSH_CLICKED, "{\"id\":\"p1\"}")
        PushJournal.log(app, PushJournal.PUSH_CLICKED, "not json")   // skipped
        val sessions = JSONObject(PushJournal.processLogs(app)!!).getJSONArray("sessions")
        assertEquals(2, sessions.length())
        // Sorted because session order is not relied on; received and clicked come back as types 1
        // and 2.
        val types = (0 until 2).map { sessions.getJSONObject(it).getInt("type") }.sorted()
        assertEquals(listOf(1, 2), types)
        assertEquals("p1", sessions.getJSONObject(0).getString("id"))
        // A second collection finds nothing, so each entry is handed over only once.
        assertEquals(0, JSONObject(PushJournal.processLogs(app)!!).getJSONArray("sessions").length())
    }
}
