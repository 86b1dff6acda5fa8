/*
 * Each getter follows one pattern: start a trace event only when isComposeTracing reports tracing
 * for its key, compute the color, end the trace if one is in progress, then close a replaceable
 * group. The getters open no group themselves, so the caller must have opened the group they
 * close. Theme-dependent choices come from ThemeUtils.isDarkTheme, which opens and balances its
 * own group. Because it reads theme state during composition, a change of mode recomposes the
 * callers.
 */
package app.di;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;

/**
 * Theme-aware color getters. Each returns a packed color from ColorKt.Color and must be called
 * inside composition, because it reads the theme through the composer.
 */
public abstract class ColorsKt {
    /**
     * Returns one packed constant in dark theme and another in light theme.
     */
    public static final long getBottomSheetBackground(Color.Companion colorScope, Composer composer) {
        if (ComposeTraceUtilsKt.isComposeTracing(colorScope, "<this>", composer, 2122611598)) {
            ComposerKt.traceEventStart(2122611598, 8, -1, "sid.sdk.ui.design_system.<get-BottomSheetBackground> (Colors.kt:58)");
        }
        // The first literal applies in dark theme and the second in light theme.
        long color = ColorKt.Color(ThemeUtils.isDarkTheme(composer) ? 4280756007L : 4294967295L);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceableGroup();
        return color;
    }

    /**
     * Same dark-then-light choice as the other themed getters, with its own pair of constants.
     */
    public static final long getELKDefaultPrimary(Color.Companion colorScope, Composer composer) {
        if (ComposeTraceUtilsKt.isComposeTracing(colorScope, "<this>", composer, 1367966932)) {
            ComposerKt.traceEventStart(1367966932, 8, -1, "sid.sdk.ui.design_system.<get-ELKDefaultPrimary> (Colors.kt:109)");
        }
        long color = ColorKt.Color(ThemeUtils.isDarkTheme(composer) ? 4294967295L : 4281548616L);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceableGroup();
        return color;
    }

    /**
     * Dark-then-light choice between two constants, read through isDarkTheme on each call.
     */
    public static final long getELKDefaultTheme(Color.Companion colorScope, Composer composer) {
        if (ComposeTraceUtilsKt.isComposeTracing(colorScope, "<this>", composer, -1133390046)) {
            ComposerKt.traceEventStart(-1133390046, 8, -1, "sid.sdk.ui.design_system.<get-ELKDefaultTheme> (Colors.kt:105)");
        }
        long color = ColorKt.Color(ThemeUtils.isDarkTheme(composer) ? 4280595006L : 4279537451L);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceableGroup();
        return color;
    }

    /**
     * Dark-then-light choice; both literals are packed as full 32-bit values, alpha included.
     */
    public static final long getLightSecondary(Color.Companion colorScope, Composer composer) {
        if (ComposeTraceUtilsKt.isComposeTracing(colorScope, "<this>", composer, -1982529674)) {
            ComposerKt.traceEventStart(-1982529674, 8, -1, "sid.sdk.ui.design_system.<get-LightSecondary> (Colors.kt:34)");
        }
        long color = ColorKt.Color(ThemeUtils.isDarkTheme(composer) ? 2164260863L : 2148009992L);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceableGroup();
        return color;
    }

    /**
     * Independent of theme: this getter never consults isDarkTheme and returns one constant.
     */
    public static final long getPrimaryGreen(Color.Companion colorScope, Composer composer) {
        if (ComposeTraceUtilsKt.isComposeTracing(colorScope, "<this>", composer, 1343934166)) {
            ComposerKt.traceEventStart(1343934166, 8, -1, "sid.sdk.ui.design_system.<get-PrimaryGreen> (Colors.kt:14)");
        }
        long color = ColorKt.Color(4279537451L);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceableGroup();
        return color;
    }

    public static final long getSbGreen(Color.Companion colorScope, Composer composer) {
        if (ComposeTraceUtilsKt.isComposeTracing(colorScope, "<this>", composer, 2136847730)) {
            ComposerKt.traceEventStart(2136847730, 8, -1, "sid.sdk.ui.design_system.<get-SbGreen> (Colors.kt:30)");
        }
        // The result is discarded, so both themes get the same color, but the call still opens and
        // closes its group and reads the theme state.
        ThemeUtils.isDarkTheme(composer);
        long color = ColorKt.Color(4284799554L);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceableGroup();
        return color;
    }
}
