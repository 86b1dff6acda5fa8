/*
 * Installs a process-wide handler that logs each uncaught exception with the thread's id and name,
 * then hands it to whatever default handler existed before install, so normal crash handling still
 * runs.
 */
package ru.selranex.qsdk;

import ru.selranex.logging.Log;

public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {
    static private final String TAG = "Grym/UnhandledException";
    static private UnhandledExceptionHandler instance_;
    private final Thread.UncaughtExceptionHandler previous_ = Thread.getDefaultUncaughtExceptionHandler();

    static public void install() {
        if (instance_ == null)
            Thread.setDefaultUncaughtExceptionHandler(instance_ = new UnhandledExceptionHandler());
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e(TAG, "UNHANDLED EXCEPTION IN THREAD id=" + t.getId() + " \"" + t.getName() + "\":", e);
        if (previous_ != null)
            previous_.uncaughtException(t, e);
    }
}
