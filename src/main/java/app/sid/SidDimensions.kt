package app.sid

import kotlinx.serialization.Serializable

/**
 * Each null argument keeps its field. So (null, null) on non-null fields still builds a new
 * instance, equal to this one but not the same object.
 */
@Serializable
data class SidDimensions(
    val elkHorizontalPadding: Int?,
    val elkSpaceUserInfoMini: Int?,
) {
    /**
     * Returns this instance when nothing changes, otherwise new dimensions where
     * every non-null new value replaces the current one.
     */
    fun update(newElkHorizontalPadding: Int?, newElkSpaceUserInfoMini: Int?): SidDimensions {
        // Both values must match for this to be returned. Comparison uses ==, so a null argument
        // against a null field also counts as unchanged.
        if (newElkHorizontalPadding == elkHorizontalPadding &&
            newElkSpaceUserInfoMini == elkSpaceUserInfoMini
        ) {
            return this
        }
        return SidDimensions(
            newElkHorizontalPadding ?: elkHorizontalPadding,
            newElkSpaceUserInfoMini ?: elkSpaceUserInfoMini,
        )
    }

    override fun toString(): String {
        return "SIDDimensions(elkHorizontalPadding=$elkHorizontalPadding, elkSpaceUserInfoMini=$elkSpaceUserInfoMini)"
    }
}
