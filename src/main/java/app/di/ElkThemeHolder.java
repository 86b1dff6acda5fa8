/*
 * Builds a single Preferences theme object in a static initializer from string and color
 * resources. Because of that, the first access to the class needs the application context that
 * contextLazy supplies. getAppContext resolves that synchronized lazy value on each call.
 * getElkTheme returns the same instance, which is built once when the class is initialized.
 */
package app.di;

import android.content.Context;
import androidx.core.content.ContextCompat;
import app.sid.ElkErrorType;
import app.sid.ErrorTexts;
import app.sid.FontSet;
import app.sid.LightDarkColor;
import app.sid.NetworkConfig;
import app.sid.Preferences;
import app.sid.SidDimensions;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import ru.selranex.dgismobile.R;

public abstract class ElkThemeHolder {
    public static final Lazy contextLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, ContextProvider.INSTANCE);
    /**
     * Assigned only in the static block. If a resource lookup throws there, class initialization
     * fails and later uses of the class raise NoClassDefFoundError.
     */
    public static final Preferences elkTheme;

    static {
        // The error title, description and button label, in that order.
        ErrorTexts errorTexts = new ErrorTexts(
            getAppContext().getString(R.string.sid_elk_error_title),
            getAppContext().getString(R.string.sid_elk_error_description),
            getAppContext().getString(R.string.sid_elk_error_button)
        );
        // The same resource fills both slots, so the theme color does not change between light and
        // dark.
        LightDarkColor lightDarkColor = new LightDarkColor(
            ContextCompat.getColor(getAppContext(), R.color.color_sid_theme_default),
            ContextCompat.getColor(getAppContext(), R.color.color_sid_theme_default)
        );
        // The first slot takes the light resource and the second the dark one, as with the
        // secondary and widget colors below.
        LightDarkColor lightDarkColor2 = new LightDarkColor(
            ContextCompat.getColor(getAppContext(), R.color.color_sid_primary_light_default),
            ContextCompat.getColor(getAppContext(), R.color.color_sid_primary_dark_default)
        );
        LightDarkColor lightDarkColor3 = new LightDarkColor(
            ContextCompat.getColor(getAppContext(), R.color.color_sid_secondary_light_default),
            ContextCompat.getColor(getAppContext(), R.color.color_sid_secondary_dark_default)
        );
        LightDarkColor lightDarkColor4 = new LightDarkColor(
            ContextCompat.getColor(getAppContext(), R.color.color_sid_widget_background_light_default),
            ContextCompat.getColor(getAppContext(), R.color.color_sid_widget_background_dark_default)
        );
        // The warning color also repeats one resource in both slots.
        LightDarkColor lightDarkColor5 = new LightDarkColor(
            ContextCompat.getColor(getAppContext(), R.color.color_sid_warning_default),
            ContextCompat.getColor(getAppContext(), R.color.color_sid_warning_default)
        );
        // Preferences takes the warning color before the widget background, so lightDarkColor5
        // comes before lightDarkColor4 here. The fonts, dimensions, network config and error type
        // are fixed values.
        elkTheme = new Preferences(
            errorTexts, lightDarkColor, lightDarkColor2, lightDarkColor3, lightDarkColor5, lightDarkColor4,
            new FontSet(null, null),
            new SidDimensions(16, 0),
            new NetworkConfig("", kotlin.collections.MapsKt.emptyMap()),
            ElkErrorType.NONE
        );
    }

    public static Context getAppContext() {
        return (Context) contextLazy.getValue();
    }

    public static Preferences getElkTheme() {
        return elkTheme;
    }
}
