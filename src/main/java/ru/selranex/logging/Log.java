/*
 * Static entry point for logging: each call fetches the LogManager instance and delegates to it.
 * When getInstance yields null, messages go straight to the Android system log with a "[System Log
 * Only] " prefix so they are not lost. Every method catches Throwable and reports the failure
 * under its own tag, so logging never throws to the caller. init sets up LogManager and then
 * installs the unhandled exception handler. One e overload turns an error location given as file,
 * function and line into a throwable that follows the same path.
 */
package ru.selranex.logging;

import android.content.Context;

import java.io.File;

import ru.selranex.qsdk.UnhandledExceptionHandler;

/**
 * Final with a private constructor, so it is used only through its static methods.
 */
public final class Log {
    private final static String TAG = "Grym/Log";
    /**
     * Marks messages that reached only the system log because no LogManager was available.
     */
    private final static String RAW_SYSTEM_LOG_PREFIX = "[System Log Only] ";
    private Log()
    {
        // private-constructor to prevent instantiation
    }

    /**
     * Вывод в логи сообщения d
     * @param tag — имя тега для рубрикации логов
     * @param msg — текст сообщения
     */
    public static void d(String tag, String msg)
    {
        try {
            // The instance is fetched on every call rather than cached, so a manager that becomes
            // available later is picked up by the next call.
            LogManager log_manager = LogManager.getInstance();
            if(log_manager == null)
                android.util.Log.d(tag, RAW_SYSTEM_LOG_PREFIX + msg);
            else
                log_manager.d(tag, msg);
        }
        catch (Throwable e){
            // Reports the failed call with its arguments under this class's tag instead of
            // rethrowing.
            android.util.Log.e(TAG, "Exception in d(" + (tag == null ? "null" : tag) + ", " +
                    (msg == null ? "null" : msg) + "): " + e);
        }
    }

    /**
     * Удалить все старые логи
     */
    public static void deleteOldLogs() {
        try {
            LogManager log_manager = LogManager.getInstance();
            // Without a manager there is nothing to delete or flush, so deleteOldLogs and flush do
            // nothing in that case.
            if (log_manager != null) {
                log_manager.deleteOldLogs();
            }
        } catch (Throwable e){
            android.util.Log.e(TAG, "Exception in deleteOldLogs: " + e);
        }
    }

    /**
     * Вывод в логи сообщения e
     * @param tag — имя тега для рубрикации логов
     * @param msg — текст сообщения
     */
    public static void e(String tag, String msg)
    {
        try {
            LogManager log_manager = LogManager.getInstance();
            if(log_manager == null)
                android.util.Log.e(tag, RAW_SYSTEM_LOG_PREFIX + msg);
            else
                log_manager.e(tag, msg);
        }
        catch (Throwable e){
            android.util.Log.e(TAG, "Exception in e(" + (tag == null ? "null" : tag) + ", " +
                    (msg == null ? "null" : msg) + "): " + e);
        }
    }

    /**
     * Производит принудительный сброс всех писателей
     */
    public static void flush() {
        try {
            LogManager log_manager = LogManager.getInstance();
            if (log_manager != null) {
                log_manager.flush();
            }
        } catch (Throwable e){
            android.util.Log.e(TAG, "Exception in flush: " + e);
        }
    }

    /**
     * Вывод в логи сообщения i
     * @param tag — имя тега для рубрикации логов
     * @param msg — текст сообщения
     */
    public static void i(String tag, String msg)
    {
        try {
            LogManager log_manager = LogManager.getInstance();
            if(log_manager == null)
                android.util.Log.i(tag, RAW_SYSTEM_LOG_PREFIX + msg);
            else
                log_manager.i(tag, msg);
        }
        catch (Throwable e){
            android.util.Log.e(TAG, "Exception in i(" + (tag == null ? "null" : tag) + ", " +
                    (msg == null ? "null" : msg) + "): " + e);
        }
    }

    /**
     * Производит инициализацию всех писателей
     * @param context — контекст для получения доступа к файловой системе приложения
     * @param show_error_cat — признак отображения категории записи ошибок в приложении
     */
    public static void init(Context context, Boolean show_error_cat)
    {
        try {
            // Order matters inside the try: if LogManager.init throws, the unhandled exception
            // handler is not installed.
            LogManager.init(context, show_error_cat);
            UnhandledExceptionHandler.install();
        } catch (Throwable e){
            android.util.Log.e(TAG, "Exception in init: " + e);
        }
    }

    /**
     * Вывод в логи сообщения v
     * @param tag — имя тега для рубрикации логов
     * @param msg — текст сообщения
     */
    public static void v(String tag, String msg)
    {
        try {
            LogManager log_manager = LogManager.getInstance();
            if(log_manager == null)
                android.util.Log.v(tag, RAW_SYSTEM_LOG_PREFIX + msg);
            else
                log_manager.v(tag, msg);
        }
        catch (Throwable e){
            android.util.Log.e(TAG, "Exception in v(" + (tag == null ? "null" : tag) + ", " +
                    (msg == null ? "null" : msg) + "): " + e);
        }
    }

    /**
     * Вывод в логи сообщения w
     * @param tag — имя тега для рубрикации логов
     * @param msg — текст сообщения
     */
    public static void w(String tag, String msg)
    {
        try {
            LogManager log_manager = LogManager.getInstance();
            if(log_manager == null)
                android.util.Log.w(tag, RAW_SYSTEM_LOG_PREFIX + msg);
            else
                log_manager.w(tag, msg);
        }
        catch (Throwable e){
            android.util.Log.e(TAG, "Exception in w(" + (tag == null ? "null" : tag) + ", " +
                    (msg == null ? "null" : msg) + "): " + e);
        }
    }

    public static void d(String tag, String msg, Throwable throwable)
    {
        try {
            LogManager log_manager = LogManager.getInstance();
            // The system log fallbacks that carry a throwable print its stack trace after the
            // prefixed message.
            if(log_manager == null)
                android.util.Log.d(tag, RAW_SYSTEM_LOG_PREFIX + msg, throwable);
            else
                log_manager.d(tag, msg, throwable);
        }
        catch (Throwable e){
            android.util.Log.e(TAG, "Exception in d(" + (tag == null ? "null" : tag) + ", " +
                    (msg == null ? "null" : msg) + ", " + (throwable == null ? "null" : throwable) + "): " + e);
        }
    }

    public static void e(String tag, String msg, Throwable throwable)
    {
        try {
            LogManager log_manager = LogManager.getInstance();
            if(log_manager == null)
                android.util.Log.e(tag, RAW_SYSTEM_LOG_PREFIX + msg, throwable);
            else
                log_manager.e(tag, msg, throwable);
        }
        catch (Throwable e){
            android.util.Log.e(TAG, "Exception in e(" + (tag == null ? "null" : tag) + ", " +
                    (msg == null ? "null" : msg) + ", " + (throwable == null ? "null" : throwable) + "): " + e);
        }
    }

    public static void i(String tag, String msg, Throwable throwable)
    {
        try {
            LogManager log_manager = LogManager.getInstance();
            if(log_manager == null)
                android.util.Log.i(tag, RAW_SYSTEM_LOG_PREFIX + msg, throwable);
            else
                log_manager.i(tag, msg, throwable);
        }
        catch (Throwable e){
            android.util.Log.e(TAG, "Exception in i(" + (tag == null ? "null" : tag) + ", " +
                    (msg == null ? "null" : msg) + ", " + (throwable == null ? "null" : throwable) + "): " + e);
        }
    }

    public static void v(String tag, String msg, Throwable throwable)
    {
        try {
            LogManager log_manager = LogManager.getInstance();
            if(log_manager == null)
                android.util.Log.v(tag, RAW_SYSTEM_LOG_PREFIX + msg, throwable);
            else
                log_manager.v(tag, msg, throwable);
        }
        catch (Throwable e){
            android.util.Log.e(TAG, "Exception in v(" + (tag == null ? "null" : tag) + ", " +
                    (msg == null ? "null" : msg) + ", " + (throwable == null ? "null" : throwable) + "): " + e);
        }
    }

    public static void w(String tag, String msg, Throwable throwable)
    {
        try {
            LogManager log_manager = LogManager.getInstance();
            if(log_manager == null)
                android.util.Log.w(tag, RAW_SYSTEM_LOG_PREFIX + msg, throwable);
            else
                log_manager.w(tag, msg, throwable);
        }
        catch (Throwable e){
            android.util.Log.e(TAG, "Exception in w(" + (tag == null ? "null" : tag) + ", " +
                    (msg == null ? "null" : msg) + ", " + (throwable == null ? "null" : throwable) + "): " + e);
        }
    }
    /**
     * Logs an error given as a category, a message and an explicit location. A non-empty backtrace
     * is first logged as a separate warning. The error then goes through the three-argument e with
     * a FakeThrowable, so any logger that prints or reports throwables sees the given file,
     * function and line as the only frame.
     */
    public static void e(String category, String msg, String backtrace,
                         int lineno, String filename, String function)
    {
        try {
            if (backtrace != null && !backtrace.isEmpty()) {
                Log.w(category, "Backtrace for the following error message:\n" + backtrace);
            }
            Log.e(category, msg, new FakeThrowable(msg, lineno, filename, function));
        } catch (Throwable t) {
            // If building or logging the throwable fails, the message is still logged as a plain
            // error with the failure appended.
            Log.e(category, msg + "\nAlso, an exception has occured while logging with a throwable: " + t);
        }
    }

    public static void w(String tag, Throwable throwable)
    {
        try {
            LogManager log_manager = LogManager.getInstance();
            if(log_manager == null)
                android.util.Log.w(tag, "[[System Log Only] ]", throwable);
            else
                log_manager.w(tag, throwable);
        }
        catch (Throwable e){
            android.util.Log.e(TAG, "Exception in w(" + (tag == null ? "null" : tag) + ", " +
                    (throwable == null ? "null" : throwable) + "): " + e);
        }
    }

    /**
     * Carries an error location passed as plain values as a single-frame stack trace.
     */
    private static class FakeThrowable extends Throwable {
        public FakeThrowable(String message, int lineno, String filename, String function) {
            mMsg = message;
            mCallstack = new StackTraceElement[1];
            String classname = (filename == null || filename.isEmpty()) ? "NativeApp" : new File(filename).getName();
            if (function == null || function.isEmpty()) {
                function = "unknown";
            }
            if (filename == null || filename.isEmpty()) {
                // An empty filename becomes null, so the frame carries no file name rather than an
                // empty one.
                filename = null;
            }
            mCallstack[0] = new StackTraceElement(classname, function, filename, lineno);
            // printStackTrace reads the stored trace, not getStackTrace, so the frame is stored too.
            setStackTrace(mCallstack);
        }
        /**
         * The message is kept in mMsg instead of being passed to the Throwable constructor, so
         * both message getters return it; toString builds on getLocalizedMessage.
         */
        @Override
        public final String getLocalizedMessage() {
            return mMsg;
        }

        @Override
        public final String getMessage() {
            return mMsg;
        }
        /**
         * Returns the single stored frame instead of the trace captured at construction.
         */
        @Override
        public final StackTraceElement[] getStackTrace() {
            return mCallstack;
        }

        /**
         * Message and one-element frame array, both fixed in the constructor.
         */
        private final String mMsg;
        private final StackTraceElement[] mCallstack;
    }
}
