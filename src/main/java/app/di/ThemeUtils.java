/*
 * Decides between dark and light theme from the ThemeMode in the UI storage's theme flow; AUTO
 * defers to the system setting. isDarkTheme is for use inside composition. It collects the flow as
 * state, so callers recompose when the mode changes, and it balances its own replaceable group.
 * isSystemDark reads the flow's current value and the configuration once. It works outside
 * composition but does not follow later changes.
 */
package app.di;

import android.content.Context;
import androidx.compose.foundation.DarkThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.SnapshotStateKt;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.NoWhenBranchMatchedException;

public abstract class ThemeUtils {
    public static final Lazy contextLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, ContextProvider.INSTANCE);
    public static final Lazy themeLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, UiRamStorageProvider.INSTANCE);

    public static final boolean isDarkTheme(Composer composer) {
        composer.startReplaceableGroup(2097918827);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(2097918827, 0, -1, "sid.sdk.ui.utils.isDarkTheme (UiColorHandler.kt:15)");
        }
        boolean isDark = false;
        // This reads the flow through Compose state, so any new theme mode triggers recomposition
        // of this caller.
        ThemeMode themeMode = (ThemeMode) SnapshotStateKt.collectAsState(((UiRamStorageImpl) (UiRamStorage) themeLazy.getValue()).getThemeFlow(), null, composer, 8, 1).getValue();
        if (themeMode == ThemeMode.AUTO) {
            isDark = DarkThemeKt.isSystemInDarkTheme(composer, 0);
        } else if (themeMode == ThemeMode.DARK) {
            isDark = true;
        } else if (themeMode != ThemeMode.LIGHT) {
            throw new NoWhenBranchMatchedException();
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceableGroup();
        return isDark;
    }

    public static final boolean isSystemDark() {
        // night bits of the current configuration's uiMode
        int nightMode = ((Context) contextLazy.getValue()).getResources().getConfiguration().uiMode & 0x30;
        ThemeMode themeMode = (ThemeMode) ((UiRamStorageImpl) (UiRamStorage) themeLazy.getValue()).getThemeFlow().getValue();
        boolean isDark = true;
        // A null themeMode throws NullPointerException here, before any case runs.
        switch (themeMode) {
            case AUTO:
                // 32 is Configuration.UI_MODE_NIGHT_YES; for example, uiMode 0x21 masks to 0x20,
                // which is 32, so AUTO stays dark.
                if (nightMode == 32) {
                    break;
                }
                // not in night mode: handled like LIGHT
            case LIGHT:
                isDark = false;
                break;
            case DARK:
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return isDark;
    }
}
