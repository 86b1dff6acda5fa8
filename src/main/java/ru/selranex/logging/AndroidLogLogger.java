package ru.selranex.logging;

/**
 * Writes every level to the Android system log (logcat) as is.
 */
class AndroidLogLogger
    implements IVerboseLogger, IDebugLogger, IInfoLogger, IWarningLogger, IErrorLogger
{
    /**
     * Each method hands its arguments to android.util.Log unchanged; nothing here filters by level
     * or alters tags and messages.
     */
    @Override
    public void v(String tag, String msg)
    {
        android.util.Log.v(tag, msg);
    }

    @Override
    public void v(String tag, String msg, Throwable throwable)
    {
        android.util.Log.v(tag, msg, throwable);
    }

    @Override
    public void d(String tag, String msg)
    {
        android.util.Log.d(tag, msg);
    }

    @Override
    public void d(String tag, String msg, Throwable throwable)
    {
        android.util.Log.d(tag, msg, throwable);
    }

    @Override
    public void i(String tag, String msg)
    {
        android.util.Log.i(tag, msg);
    }

    @Override
    public void i(String tag, String msg, Throwable throwable)
    {
        android.util.Log.i(tag, msg, throwable);
    }

    @Override
    public void w(String tag, String msg)
    {
        android.util.Log.w(tag, msg);
    }

    @Override
    public void w(String tag, String msg, Throwable throwable)
    {
        android.util.Log.w(tag, msg, throwable);
    }

    /**
     * The only throwable-only form. android.util.Log.w has this overload, so no message is made
     * up.
     */
    @Override
    public void w(String tag, Throwable throwable)
    {
        android.util.Log.w(tag, throwable);
    }

    @Override
    public void e(String tag, String msg)
    {
        android.util.Log.e(tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable throwable)
    {
        android.util.Log.e(tag, msg, throwable);
    }
}
