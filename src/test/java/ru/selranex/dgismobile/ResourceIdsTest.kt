package ru.selranex.dgismobile

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The code looks resources up by the ids in AppResources: each resource the app holds must keep that id. */
@RunWith(RobolectricTestRunner::class)
class ResourceIdsTest {
    /**
     * Only ids that AppResources declares are compared. A resource that AppResources does not name
     * may be renumbered freely.
     */
    @Test fun everyHeldResourceKeepsItsAppResourcesId() {
        val res = RuntimeEnvironment.getApplication().resources
        var checked = 0
        for (type in R::class.java.classes) {
            // A resource type with no class of the same simple name in AppResources has nothing
            // pinned, so it is skipped.
            val pinned = AppResources::class.java.classes.firstOrNull { it.simpleName == type.simpleName } ?: continue
            for (field in type.fields) {
                val expected = runCatching { pinned.getField(field.name).getInt(null) }.getOrNull() ?: continue
                assertEquals("${type.simpleName}.${field.name}", expected, field.getInt(null))
                // The pinned id must still resolve to an entry of the same name, not merely equal
                // the generated number.
                assertEquals(field.name, res.getResourceEntryName(expected))
                checked++
            }
        }
        // This keeps the test from passing when no names matched at all.
        assertTrue("no resource checked", checked > 0)
    }
}
