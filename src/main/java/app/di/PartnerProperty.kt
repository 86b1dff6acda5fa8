/*
 * Holds a partner's profile URL, name and display preferences, with a merge that builds a new copy
 * only when an argument differs.
 */
package app.di

import app.sid.ElkErrorType
import app.sid.Preferences

data class PartnerProperty(
    val partnerProfileUrl: String?,
    val partnerName: String?,
    val preferences: Preferences,
) {
    /**
     * Computed once at construction from the given preferences and, being declared in the body,
     * left out of equals.
     */
    val preferencesEnabled: Boolean =
        preferences.elkErrorType != ElkErrorType.NONE

    constructor() : this(
        partnerProfileUrl = null,
        partnerName = null,
        preferences = ElkThemeHolder.elkTheme,
    )

    // Null arguments keep the current values; preferences are merged into the current ones.
    fun merge(
        partnerProfileUrl: String? = this.partnerProfileUrl,
        partnerName: String? = this.partnerName,
        preferences: Preferences = this.preferences,
    ): PartnerProperty {
        // Every argument equal to the current value returns this same instance and skips the
        // preferences merge.
        if (partnerProfileUrl == this.partnerProfileUrl
            && partnerName == this.partnerName
            && preferences == this.preferences
        ) {
            return this
        }

        // Example: merge(partnerName = null) on a named property fails the equality check above,
        // yet the name is kept here by the elvis fallback.
        return PartnerProperty(
            partnerProfileUrl = partnerProfileUrl ?: this.partnerProfileUrl,
            partnerName = partnerName ?: this.partnerName,
            preferences = this.preferences.merge(preferences)
        )
    }
}
