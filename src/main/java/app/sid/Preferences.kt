/*
 * Holds the widget's display preferences as one serializable value: texts, light and dark colors,
 * fonts, dimensions, network settings and an ELK error type. update overlays new values part by
 * part through each part's own update, where a non-null value replaces the current one and a null
 * keeps it. Each result is then compared structurally with the current part, and the same instance
 * is returned when nothing differs. merge feeds another instance's parts through update.
 */
package app.sid

import kotlinx.serialization.Serializable

@Serializable
data class Preferences(
    val texts: ErrorTexts,
    val themeColor: LightDarkColor,
    val primaryColor: LightDarkColor,
    val secondaryColor: LightDarkColor,
    val warningColor: LightDarkColor,
    val widgetBackgroundColor: LightDarkColor,
    val fonts: FontSet,
    val dimensions: SidDimensions,
    val network: NetworkConfig,
    val elkErrorType: ElkErrorType?,
) {

    /**
     * Overlays the given values onto the current ones; returns this instance
     * when the result would be unchanged.
     */
    fun update(
        newTexts: ErrorTexts,
        newThemeColor: LightDarkColor,
        newPrimaryColor: LightDarkColor,
        newSecondaryColor: LightDarkColor,
        newWidgetBackgroundColor: LightDarkColor,
        newWarningColor: LightDarkColor,
        newFonts: FontSet,
        newDimensions: SidDimensions,
        newElkErrorType: ElkErrorType?,
        newNetwork: NetworkConfig,
    ): Preferences {
        // Each part's update keeps the current value wherever the new one is null, so this path
        // can never clear a value back to null.
        val texts_ = this@Preferences.texts.update(
            newTexts.titleError,
            newTexts.descriptionError,
            newTexts.buttonError,
        )

        // For example, current light 1 and dark 2 with new light null and dark 5 gives light 1 and
        // dark 5, while new nulls for both give a fresh object equal to the current one.
        val themeColor_ = this@Preferences.themeColor.update(
            newThemeColor.light,
            newThemeColor.dark,
        )
        val primaryColor_ = this@Preferences.primaryColor.update(
            newPrimaryColor.light,
            newPrimaryColor.dark,
        )
        val secondaryColor_ = this@Preferences.secondaryColor.update(
            newSecondaryColor.light,
            newSecondaryColor.dark,
        )
        val widgetBackgroundColor_ = this@Preferences.widgetBackgroundColor.update(
            newWidgetBackgroundColor.light,
            newWidgetBackgroundColor.dark,
        )
        val warningColor_ = this@Preferences.warningColor.update(
            newWarningColor.light,
            newWarningColor.dark,
        )

        val fonts_ = this@Preferences.fonts.update(
            newFonts.semiBoldResID,
            newFonts.mediumResID,
        )

        val dimensions_ = this@Preferences.dimensions.update(
            newDimensions.elkHorizontalPadding,
            newDimensions.elkSpaceUserInfoMini,
        )
        // A non-null headers map replaces the current map as a whole, and its keys are not merged
        // with the old ones.
        val network_ = this@Preferences.network.update(
            newNetwork.versionELK,
            newNetwork.headersELK,
        )

        // These checks use data class equality, so a freshly built part that equals the current
        // one still counts as unchanged.
        if (
            (
                (
                    (
                        (
                            (
                                (texts_ == this@Preferences.texts) &&
                                    (themeColor_ == this@Preferences.themeColor)
                            ) &&
                                (primaryColor_ == this@Preferences.primaryColor)
                        ) &&
                            (secondaryColor_ == this@Preferences.secondaryColor)
                    ) &&
                        (widgetBackgroundColor_ == this@Preferences.widgetBackgroundColor)
                ) &&
                    (warningColor_ == this@Preferences.warningColor)
            )
        ) {
            if ((fonts_ == this@Preferences.fonts) &&
                (dimensions_ == this@Preferences.dimensions) &&
                (network_ == this@Preferences.network)
            ) {
                // A null new type against a non-null current one fails this check, and the copy
                // below then keeps the current type, giving an equal but new instance.
                if (newElkErrorType == this@Preferences.elkErrorType) {
                    return this@Preferences
                }
            }
        }
        // Positional arguments follow the constructor order, where warningColor comes before
        // widgetBackgroundColor, unlike the parameter order of update.
        return this@Preferences.copy(
            texts_,
            themeColor_,
            primaryColor_,
            secondaryColor_,
            warningColor_,
            widgetBackgroundColor_,
            fonts_,
            dimensions_,
            network_,
            if (newElkErrorType == null) {
                this@Preferences.elkErrorType
            } else {
                newElkErrorType
            },
        )
    }

    fun merge(newPreferences: Preferences): Preferences {
        // Equality covers all ten fields, nested parts included, and only when something differs
        // is the other instance overlaid through update.
        return if (newPreferences == this@Preferences) {
            this@Preferences
        } else {
            // Arguments follow update's parameter order: widgetBackgroundColor comes before
            // warningColor, and elkErrorType comes before network.
            this@Preferences.update(
                newPreferences.texts,
                newPreferences.themeColor,
                newPreferences.primaryColor,
                newPreferences.secondaryColor,
                newPreferences.widgetBackgroundColor,
                newPreferences.warningColor,
                newPreferences.fonts,
                newPreferences.dimensions,
                newPreferences.elkErrorType,
                newPreferences.network,
            )
        }
    }

    override fun toString(): String {
        // Nested parts print through their own toString overrides, so the output shows their
        // SID-prefixed labels.
        return "SIDPreferences(texts=$texts, themeColor=$themeColor, primaryColor=$primaryColor" +
            ", secondaryColor=$secondaryColor, warningColor=$warningColor, widgetBackgroundColor=" +
            "$widgetBackgroundColor, fonts=$fonts, dimensions=$dimensions, network=$network" +
            ", elkErrorType=$elkErrorType)"
    }
}
