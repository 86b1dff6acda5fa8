/*
 * Sends one analytics event that carries the session context and whether the primary button color
 * equals the default color. The context and the reporter come from synchronized lazy values, so
 * the first call creates them. sendAuthEvent reads two URLs and the session id from the reporter's
 * storages and the version name from AppInfo2, then passes the event to AnalyticsSender.
 */
package app.di;

import android.content.Context;
import androidx.core.content.ContextCompat;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import resources.SidColors;

public abstract class AuthEventTracker {
    public static final Lazy contextLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, ContextProvider6.instance);
    public static final Lazy sessionLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, ReporterFallbackProvider.instance);

    public static void sendAuthEvent() {
        Lazy lazy = contextLazy;
        int color = ContextCompat.getColor((Context) lazy.getValue(), SidColors.color_sid_button_primary);
        int defaultColor = ColorHelper.getColorForDefault((Context) lazy.getValue(), null);
        AuthAnalyticsReporter reporter = (AuthAnalyticsReporter) sessionLazy.getValue();
        // True only when the resource color equals the color ColorHelper returns for a null
        // argument; it is sent as the text "true" or "false".
        boolean isPrimaryDefault = color == defaultColor;
        String url = ((GeneralRamStorage2) reporter.generalRamStorage).getUrl();
        String versionName = AppInfo2.getVersionName();
        String sessionId = ((EventDispatcher) reporter.authRamStorage).sessionId;
        String currentUrl = ((GeneralRamStorage2) reporter.generalRamStorage).currentUrl;
        String isPrimaryDefaultValue = String.valueOf(isPrimaryDefault);
        // The constructor arguments are positional, so the storage URL from getUrl and currentUrl
        // must stay in their separate slots.
        AnalyticsEvent event = new AnalyticsEvent("SID", "app", currentUrl, sessionId, versionName, "android_1.6.0-cs", url, isPrimaryDefaultValue, "AUTH");
        AnalyticsSender.send(event);
    }
}
