/*
 * Picks a button color: a color passed by the caller wins, otherwise the theme preference for the
 * system's dark or light mode, otherwise the color_sid_button_primary resource.
 */
package app.di

import android.content.Context
import androidx.core.content.ContextCompat
import ru.selranex.dgismobile.R

object ColorResolver {
    /**
     * SYNCHRONIZED makes the UiRamStorageProvider initializer run once even when several threads
     * read the value first.
     */
    internal val themeLazy =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UiRamStorageProvider() }

 fun resolveColor(context: Context, color: Int?): Int {
    val standartSidColor = ContextCompat.getColor(context, R.color.color_sid_button_primary)
    // The lazy value must be a UiRamStorageImpl, otherwise ClassCastException is thrown.
    val theme = (themeLazy.value as UiRamStorageImpl).getProperties()
     val preferences = theme.preferences.themeColor
    val darkProp = (preferences.dark ?: standartSidColor)
    val lightProp = (preferences.light ?: standartSidColor)
    val isDark = ThemeUtils.isSystemDark()

    // The caller's color is checked first, so it is used in either mode. For example, with color
    // null, the system dark and preferences.dark null, the result is the resource color.
    return when {
        color != null -> color
        isDark -> darkProp
        !isDark -> lightProp
        else -> standartSidColor
    }
}
}
