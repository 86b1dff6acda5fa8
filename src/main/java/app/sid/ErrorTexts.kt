package app.sid

import kotlinx.serialization.Serializable

/**
 * Each text may be null, and a null text keeps the value it replaces.
 */
@Serializable
data class ErrorTexts(
    val titleError: String?,
    val descriptionError: String?,
    val buttonError: String?,
) {
    /**
     * Returns this instance when nothing changes, otherwise new texts where
     * every non-null new value replaces the current one.
     */
    fun update(newTitleError: String?, newDescriptionError: String?, newButtonError: String?): ErrorTexts {
        // All three texts must match for this instance to be returned.
        if (newTitleError == titleError &&
            newDescriptionError == descriptionError &&
            newButtonError == buttonError
        ) {
            return this
        }
        // For example, ("A", "B", "C") updated with (null, "D", null) gives ("A", "D", "C"). No
        // text can be reset to null through this method.
        return ErrorTexts(
            newTitleError ?: titleError,
            newDescriptionError ?: descriptionError,
            newButtonError ?: buttonError,
        )
    }

    override fun toString(): String {
        return "SIDTexts(titleError=$titleError, descriptionError=$descriptionError, buttonError=$buttonError)"
    }
}
