/*
 * Counts error calls and, when enabled, shows the running total in a debug notification; only the
 * error level is implemented.
 */
package ru.selranex.logging;

import android.content.Context;

import java.lang.ref.WeakReference;

import ru.selranex.dgismobile.R;
import ru.selranex.qsdk.DebugNotification;

class ErrorNotificationLogger
    implements IErrorLogger
{
    private final static String TAG = "Grym/ErrorCatLogger";
    /**
     * Held weakly so this logger does not keep the context alive; once the context is collected, e
     * only counts.
     */
    private WeakReference<Context> mContext = null;
    private Boolean mShowNotifications = null;

    private long mErrorCount = 0;
    private String mMessageTemplateCache = null;

    ErrorNotificationLogger(Context context, Boolean show_error_cat)
    {
        mContext = new WeakReference<Context>(context);
        mShowNotifications = show_error_cat.booleanValue();
    }

    @Override
    public void e(String tag, String msg)
    {
        e(tag, msg, null);
    }

    @Override
    public void e(String tag, String msg, Throwable throwable)
    {
        try {
            // The count goes up before every early return, so the number shown includes errors
            // logged while notifications were off or the context was gone.
            ++mErrorCount;
            if(mContext == null) return;
            Context context = mContext.get();
            if(context == null) return;
            if(!mShowNotifications) return;

            // The template is read from resources once, and every "%n" in it is then replaced with
            // the current count.
            if(mMessageTemplateCache == null)
                mMessageTemplateCache = context.getResources().getString(R.string.java_debug_notification_msg);
            String combined_msg = mMessageTemplateCache.replace("%n", String.valueOf(mErrorCount));

            DebugNotification.setText(context, "ERRORCOUNT", combined_msg);
        }
        catch (Throwable e) {
            android.util.Log.e(TAG, "Failed to call \'e\': ", e);
        }
    }

}
