package ru.selranex.dgismobile

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The tracer's keys and system info persist across starts within their caps; obsolete values are dropped. */
@RunWith(RobolectricTestRunner::class)
class TracerStringsTest {
    /**
     * The cap for system info is 10. With Info0 to Info11 written, the two oldest, Info0 and
     * Info1, are the ones dropped.
     */
    @Test fun tracerStringsPersistWithinTheirCaps() {
        val app = RuntimeEnvironment.getApplication() as GrymMobileApplication
        repeat(12) { app.setTracerSystemInfo("Info$it", "v$it") }
        app.setTracerKey("DeviceID", "device-1")
        // The file is written only on commit.
        app.commitTracerStrings()
        val file = File(app.filesDir, "apptracer_strings.json")
        val stored = JSONObject(file.readText())
        val info = stored.getJSONObject("systemInfo")
        assertEquals(10, info.length())                        // the oldest two were dropped
        assertFalse(info.has("Info1"))
        assertTrue(info.has("Info11"))
        assertEquals("device-1", stored.getJSONObject("keys").getString("DeviceID"))

        // the next start reads the file back and drops system info no longer reported
        info.put("DeviceID", "old").remove("Info2")
        file.writeText(stored.toString())
        // Building the helper reads the file and rewrites it without the dropped entries, as the
        // last assertion shows.
        val next = GrymMobileApplicationAppTracerHelper(app).tracerSystemInfo
        assertFalse(next.containsKey("DeviceID"))
        assertEquals(9, next.size)
        assertFalse(JSONObject(file.readText()).getJSONObject("systemInfo").has("DeviceID"))
    }
}
