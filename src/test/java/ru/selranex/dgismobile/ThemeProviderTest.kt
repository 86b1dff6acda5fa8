package ru.selranex.dgismobile

import android.content.res.Configuration
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import v4android.NativeJournal

/** The core's ThemeProvider on the activity's ThemeManager. */
@RunWith(RobolectricTestRunner::class)
class ThemeProviderTest {
    /**
     * 99 stands in for the core's handle and comes back as the first argument of each native
     * callback.
     */
    @Test fun coreSetsTheModeAndHearsConfigurationChanges() {
        val app = RuntimeEnvironment.getApplication()
        val a = Robolectric.buildActivity(GrymMobileActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // Activity setup must finish before the journal is cleared, or its calls would mix in.
        shadowOf(Looper.getMainLooper()).idle()
        NativeJournal.clear()
        val provider = ThemeProvider(99)
        // The core passes the mode as an ordinal, so the order of ThemeMode entries is part of the
        // contract.
        provider.setThemeMode(ThemeManager.ThemeMode.MODE_DARK.ordinal)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(ThemeManager.ThemeMode.MODE_DARK, a.themeManager.darkThemeMode())
        provider.putThemeParmsInSharedPreferences(true)
        assertTrue(a.themeManager.isLastThemeNight())

        val night = Configuration(a.resources.configuration).apply { uiMode = Configuration.UI_MODE_NIGHT_YES }
        // A night uiMode must reach the core through the provider's callback.
        a.themeManager.invalidateThemeForConfig(night)
        assertTrue(provider.darkThemeEnabled)
        assertTrue(NativeJournal.calls().toString(), NativeJournal.calls().contains("ThemeProvider.nativeDarkThemeEnabledChanged(99, true)"))

        // auto mode: the flag the core passes decides; day time at the cached position comes from the core
        provider.setThemeMode(ThemeManager.ThemeMode.MODE_AUTO.ordinal)
        provider.putThemeParmsInSharedPreferences(false)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        CachedLocation.saveViewportLastPosition(app, 55.75f, 37.61f)
        NativeJournal.clear()
        a.themeManager.getAutoIsThemeLight()
        // Exactly one ThemeManager native call is made, and it carries the cached latitude and
        // longitude.
        assertEquals(listOf("ThemeManager.nativeIsDayTime(55.75, 37.61)"), NativeJournal.calls().filter { it.startsWith("ThemeManager.") })
        // With a night configuration and a position out of range (latitude 91, longitude 181), the
        // result is not light.
        assertFalse(ThemeManager(app, night).let { CachedLocation.saveViewportLastPosition(app, 91f, 181f); it.getAutoIsThemeLight() })

        // An ordinal past the last ThemeMode throws rather than being clamped.
        try { provider.setThemeMode(9); throw AssertionError("no throw") } catch (e: ArrayIndexOutOfBoundsException) { }
    }
}
