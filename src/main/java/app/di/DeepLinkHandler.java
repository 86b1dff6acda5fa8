/*
 * Reports a deep link to the auth analytics reporter and to the event dispatcher, both taken from
 * synchronized lazy values. A null URI is reported as a missing link with the flag true. An opaque
 * URI reports nothing and returns null. A hierarchical URI is reduced to its scheme and host.
 * Every case that reports returns Boolean.FALSE.
 */
package app.di;

import android.net.Uri;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Result;
import kotlin.ResultKt;

public abstract class DeepLinkHandler {
    public static final Lazy eventLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, ContainerResolver3.INSTANCE);
    public static final Lazy sessionLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, AuthAnalyticsReporterProvider.INSTANCE);

    public static final Boolean handleDeepLink(Uri uri) {
        Object wrap;
        if (uri == null) {
            ((AuthAnalyticsReporter) sessionLazy.getValue()).sendAuthEvent(null, true);
            ((EventDispatcher) eventLazy.getValue()).onEvent(new SdkEvent.DeepLink(null, true));
            return Boolean.FALSE;
        }
        if (!uri.isHierarchical()) {
            return null;
        }
        // If building the text throws, the error is wrapped as a Result failure and then reported
        // as a null link with the flag false.
        try {
            wrap = uri.getScheme() + "://" + uri.getHost();
        } catch (Throwable th) {
            wrap = ResultKt.createFailure(th);
        }
        Object obj = wrap instanceof Result.Failure ? null : wrap;
        ((AuthAnalyticsReporter) sessionLazy.getValue()).sendAuthEvent((String) obj, false);
        ((EventDispatcher) eventLazy.getValue()).onEvent(new SdkEvent.DeepLink((String) obj, false));
        return Boolean.FALSE;
    }
}
