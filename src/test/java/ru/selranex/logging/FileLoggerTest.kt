package ru.selranex.logging

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.selranex.qsdk.V4options
import java.io.File

/** The file logger rotates within the count and size limits (AppVersion's, or the options'), and writes each error's location. */
@RunWith(RobolectricTestRunner::class)
class FileLoggerTest {
    @Test fun filesRotateWithinTheLimits() {
        val app = RuntimeEnvironment.getApplication()
        val dir = File(app.getExternalFilesDir(null), "logs")
        V4options::class.java.getDeclaredField("mCachedOptions").apply { isAccessible = true }.set(null, null)
        File(app.getExternalFilesDir(null), "v4.options").writeText("--log-count=3 --log-size=1000")
        V4options.forget()
        dir.listFiles()?.forEach { it.delete() }
        val logger = FileLogger(app)
        repeat(200) { logger.i("Grym/Test", "line $it " + "x".repeat(40)) }
        logger.e("Grym/Test", "last line")
        val files = dir.listFiles()!!
        assertEquals(files.map { it.name }.toString(), 3, files.size)
        assertTrue(files.all { it.length() <= 1100 })
        assertTrue(files.any { it.readText().contains("last line") })

        // old logs removed right after a start, while the new file is still empty: only the new one stays
        FileLogger(app).deleteOldLogs()
        assertEquals(1, dir.listFiles()!!.size)
        File(app.getExternalFilesDir(null), "v4.options").delete()
        V4options.forget()
    }

    @Test fun coreErrorIsWrittenAtTheLocationItGives() {
        val app = RuntimeEnvironment.getApplication()
        Log.e("Grym/Test", "core failed", null, 42, "src/map/render.cpp", "draw")
        Log.flush()
        val text = File(app.getExternalFilesDir(null), "logs").listFiles()!!.joinToString("\n") { it.readText() }
        assertTrue(text, text.contains("core failed") && text.contains("at render.cpp.draw(src/map/render.cpp:42)"))
    }
}
