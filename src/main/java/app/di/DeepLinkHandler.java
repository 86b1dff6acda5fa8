package app.di;

import android.net.Uri;
import events.SdkEvent;
import lang.Lazy;
import lang.LazyFactory;
import lang.LazyThreadSafetyMode;
import lang.ResultUtils;
import lang.ResultValue;

/**
 * Reports deep link results to analytics and to the SDK event channel.
 */
public abstract class DeepLinkHandler {
    public static final Lazy eventLazy = LazyFactory.lazy(LazyThreadSafetyMode.SYNCHRONIZED, SharedServiceProvider.instance);
    public static final Lazy sessionLazy = LazyFactory.lazy(LazyThreadSafetyMode.SYNCHRONIZED, ReporterProvider.instance);

    public static final Boolean handleDeepLink(Uri uri) {
        Object wrap;
        if (uri == null) {
            AuthAnalyticsReporter.trackDeepLinkDefault((AuthAnalyticsReporter) sessionLazy.getValue(), null, true, 1);
            ((EventDispatcher) (AuthRamStorage) eventLazy.getValue()).eventChannel(new SdkEvent.DeepLink(null, true, 1, null));
            return Boolean.FALSE;
        }
        // Returns null instead of FALSE, so callers can tell apart the case that was not handled.
        if (uri.isHierarchical()) {
            return null;
        }
        // Any throwable from building the string becomes a failure result instead of propagating.
        try {
            ResultValue.Companion companion = ResultValue.companion;
            wrap = ResultValue.wrap(uri.getScheme() + "://" + uri.getHost());
        } catch (Throwable th) {
            ResultValue.Companion companion = ResultValue.companion;
            wrap = ResultValue.wrap(ResultUtils.createFailure(th));
        }
        // On failure, the link is reported as null.
        Object obj = ResultValue.isFailure(wrap) ? null : wrap;
        AuthAnalyticsReporter.trackDeepLinkDefault((AuthAnalyticsReporter) sessionLazy.getValue(), (String) obj, false, 2);
        ((EventDispatcher) (AuthRamStorage) eventLazy.getValue()).eventChannel(new SdkEvent.DeepLink((String) obj, false));
        return Boolean.FALSE;
    }
}
