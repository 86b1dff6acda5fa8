/*
 * Sends each log call on to a fixed set of sink loggers, with one list per level, built once when
 * the process-wide singleton is first initialized. init must run before getInstance returns
 * anything but null. The constructor wires the same sink objects into several lists, so one sink
 * sees every level it implements. Level methods hold the manager's lock while they walk their
 * list, and a failure in one sink is caught and sent to the platform log so the remaining sinks
 * still receive the message. Flushing and deleting old logs go only to the file sink.
 */
package ru.selranex.logging;

import android.content.Context;

import java.util.ArrayList;

/*package*/ final class LogManager implements IVerboseLogger, IDebugLogger, IInfoLogger, IWarningLogger, IErrorLogger, IFlush, IDeleteOldLogs {
    /**
     * Tag used only for the manager's own diagnostics, which are written straight to the platform
     * log.
     */
    private static final String TAG = "Grym/LogManager";

    /**
     * volatile so a thread that reads it outside the lock, in init or getInstance, sees a fully
     * constructed manager, as double-checked locking requires.
     */
    private static volatile LogManager sInstance;

    /**
     * Returns null until init has completed; there is no other way to obtain the instance.
     */
    public static LogManager getInstance() {
        return sInstance;
    }

    /**
     * A second call only logs an error and keeps the first instance, so a later context or
     * notification setting has no effect.
     */
    public static void init(Context context, Boolean notificationsEnabledInitialSettings) {
        if (sInstance != null) {
            android.util.Log.e(TAG, "Double init!");
        }

        // Double-checked locking: the outer check skips the lock once the instance is set, and the
        // inner check stops two racing first calls from both constructing one.
        if (sInstance == null) {
            synchronized (LogManager.class) {
                if (sInstance == null) {
                    sInstance = new LogManager(context, notificationsEnabledInitialSettings);
                }
            }
        }
    }

    /**
     * Each list is filled once in the constructor and never reassigned or modified afterwards, so
     * iterating it needs no guard against writers.
     */
    private ArrayList<IVerboseLogger> mVerboseLoggers = null;
    private ArrayList<IDebugLogger> mDebugLoggers = null;
    private ArrayList<IInfoLogger> mInfoLoggers = null;
    private ArrayList<IWarningLogger> mWarningLoggers = null;
    private ArrayList<IErrorLogger> mErrorLoggers = null;
    private ArrayList<IFlush> mFlushLoggers = null;
    private ArrayList<IDeleteOldLogs> mDeleteOldLogsLoggers = null;

    /**
     * The settings flag reaches only the error-notification sink; the context goes to that sink
     * and to the file sink.
     */
    private LogManager(Context context, Boolean notificationsEnabledInitialSettings) {
        final AndroidLogLogger androidLogLogger = new AndroidLogLogger();
        final FabricLogger fabricLogger = new FabricLogger();
        final ErrorNotificationLogger errorNotificationLogger =
                new ErrorNotificationLogger(context, notificationsEnabledInitialSettings);
        final FileLogger fileLogger = new FileLogger(context);
        final AppTracerLogger appTracerLogger = new AppTracerLogger();

        // Double-brace initialization: each list is an anonymous ArrayList subclass whose instance
        // initializer adds the sinks, and the order of the adds is the order in which sinks
        // receive a message.
        mVerboseLoggers = new ArrayList<IVerboseLogger>() { { 
            add(androidLogLogger);
            if (fabricLogger != null) {
                add(fabricLogger);
            }
            add(fileLogger);
            if (appTracerLogger != null) {
                add(appTracerLogger);
            }
        } };

        mDebugLoggers = new ArrayList<IDebugLogger>() { { 
            add(androidLogLogger);
            if (fabricLogger != null) {
                add(fabricLogger);
            }
            add(fileLogger);
            if (appTracerLogger != null) {
                add(appTracerLogger);
            }
        } };

        mInfoLoggers = new ArrayList<IInfoLogger>() { { 
            add(androidLogLogger);
            if (fabricLogger != null) {
                add(fabricLogger);
            }
            add(fileLogger); 
            if (appTracerLogger != null) {
                add(appTracerLogger);
            }
        } };

        mWarningLoggers = new ArrayList<IWarningLogger>() { { 
            add(androidLogLogger);
            if (fabricLogger != null) {
                add(fabricLogger);
            }
            add(fileLogger); 
            if (appTracerLogger != null) {
                add(appTracerLogger);
            }
        } };
        // Error is the only level that also reaches the notification sink, which receives each
        // message before the file sink does.
        mErrorLoggers = new ArrayList<IErrorLogger>() { { 
            add(androidLogLogger);
            if (fabricLogger != null) {
                add(fabricLogger);
            }
            add(errorNotificationLogger); 
            add(fileLogger); 
            if (appTracerLogger != null) {
                add(appTracerLogger);
            }
        } };

        // Only the file sink takes part in flushing and in deleting old logs.
        mFlushLoggers = new ArrayList<IFlush>() { { 
            add(fileLogger);
        } };
        mDeleteOldLogsLoggers = new ArrayList<IDeleteOldLogs>() { { 
            add(fileLogger);
        } };
    }

    /**
     * synchronized makes each message reach every sink before another thread's message starts, so
     * all sinks see messages in the same order.
     */
    @Override
    public synchronized void v(String tag, String message) {
        for (IVerboseLogger logger : mVerboseLoggers) {
            try {
                logger.v(tag, message);
            }
            catch (Throwable exc) {
                // Reported directly to the platform log rather than through the manager, so a
                // failing sink cannot re-enter its own list; catching Throwable lets the loop go
                // on to the next sink.
                android.util.Log.e(TAG, "Exception writing to logger: ", exc);
            }
        }
    }
    @Override
    public synchronized void d(String tag, String message) {
        for (IDebugLogger logger : mDebugLoggers) {
            try {
                logger.d(tag, message);
            }
            catch (Throwable exc) {
                android.util.Log.e(TAG, "Exception writing to logger: ", exc);
            }
        }
    }

    @Override
    public synchronized void i(String tag, String message) {
        for (IInfoLogger logger : mInfoLoggers) {
            try {
                logger.i(tag, message);
            }
            catch (Throwable exc) {
                android.util.Log.e(TAG, "Exception writing to logger: ", exc);
            }
        }
    }

    @Override
    public synchronized void w(String tag, String message) {
        for (IWarningLogger logger : mWarningLoggers) {
            try {
                logger.w(tag, message);
            }
            catch (Throwable exc) {
                android.util.Log.e(TAG, "Exception writing to logger: ", exc);
            }
        }
    }

    @Override
    public synchronized void e(String tag, String message) {
        for (IErrorLogger logger : mErrorLoggers) {
            try {
                logger.e(tag, message);
            }
            catch (Throwable exc) {
                android.util.Log.e(TAG, "Exception writing to logger: ", exc);
            }
        }
    }

    @Override
    public void flush() {
        for (IFlush logger : mFlushLoggers) {
            try {
                logger.flush();
            }
            catch (Throwable exc) {
                android.util.Log.e(TAG, "Exception flushing logger: ", exc);
            }
        }
    }

    @Override
    public void deleteOldLogs() {
        for (IDeleteOldLogs logger : mDeleteOldLogsLoggers) {
            try {
                logger.deleteOldLogs();
            }
            catch (Throwable exc) {
                android.util.Log.e(TAG, "Exception deleting old logs in logger: ", exc);
            }
        }
    }


    // ----- throwable extension

    @Override
    public synchronized void v(String tag, String message, Throwable throwable) {
        // Same fan-out as the two-argument form, with the throwable handed to each sink unchanged.
        for (IVerboseLogger logger : mVerboseLoggers) {
            try {
                logger.v(tag, message, throwable);
            }
            catch (Throwable exc) {
                android.util.Log.e(TAG, "Exception writing to logger: ", exc);
            }
        }
    }
    @Override
    public synchronized void d(String tag, String message, Throwable throwable) {
        for (IDebugLogger logger : mDebugLoggers) {
            try {
                logger.d(tag, message, throwable);
            }
            catch (Throwable exc) {
                android.util.Log.e(TAG, "Exception writing to logger: ", exc);
            }
        }
    }


    @Override
    public synchronized void i(String tag, String message, Throwable throwable) {
        for (IInfoLogger logger : mInfoLoggers) {
            try {
                logger.i(tag, message, throwable);
            }
            catch (Throwable exc) {
                android.util.Log.e(TAG, "Exception writing to logger: ", exc);
            }
        }
    }

    @Override
    public synchronized void w(String tag, String message, Throwable throwable) {
        for (IWarningLogger logger : mWarningLoggers) {
            try {
                logger.w(tag, message, throwable);
            }
            catch (Throwable exc) {
                android.util.Log.e(TAG, "Exception writing to logger: ", exc);
            }
        }
    }

    /**
     * Overload with no message: each warning sink receives only the tag and the throwable.
     */
    @Override
    public synchronized void w(String tag, Throwable throwable) {
        for (IWarningLogger logger : mWarningLoggers) {
            try {
                logger.w(tag, throwable);
            }
            catch (Throwable exc) {
                android.util.Log.e(TAG, "Exception writing to logger: ", exc);
            }
        }
    }

    @Override
    public synchronized void e(String tag, String message, Throwable throwable) {
        for (IErrorLogger logger : mErrorLoggers) {
            try {
                logger.e(tag, message, throwable);
            }
            catch (Throwable exc) {
                android.util.Log.e(TAG, "Exception writing to logger: ", exc);
            }
        }
    }
}
