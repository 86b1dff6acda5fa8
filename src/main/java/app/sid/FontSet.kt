package app.sid

import kotlinx.serialization.Serializable

/**
 * Fields hold font resource IDs, and null means no font is set.
 */
@Serializable
data class FontSet(
    val semiBoldResID: Int?,
    val mediumResID: Int?,
) {
    /**
     * Returns this instance when nothing changes, otherwise a new font set where
     * every non-null new value replaces the current one.
     */
    fun update(newSemiBoldResID: Int?, newMediumResID: Int?): FontSet {
        // Returning this on equality lets callers detect "no change" by identity.
        if (newSemiBoldResID == semiBoldResID && newMediumResID == mediumResID) {
            return this
        }
        // For example, current (10, 20) updated with (null, 30) gives (10, 30).
        return FontSet(
            newSemiBoldResID ?: semiBoldResID,
            newMediumResID ?: mediumResID,
        )
    }

    override fun toString(): String {
        return "SIDFonts(semiBoldResID=$semiBoldResID, mediumResID=$mediumResID)"
    }
}
