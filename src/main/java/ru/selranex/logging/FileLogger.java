package ru.selranex.logging;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.selranex.qsdk.ProcessInfo;
import ru.selranex.generated.AppVersion;
import ru.selranex.qsdk.V4options;

/**
 * Класс для записи в текстовый файл логов в цикличном режиме
 */
class FileLogger
    implements IVerboseLogger, IDebugLogger, IInfoLogger, IWarningLogger, IErrorLogger, IFlush, IDeleteOldLogs
{
    private Writer writer_ = null;
    private String path_ = null;
    /**
     * Number of kept files, the current one included; the backups are numbered 1 to mMaxLogs - 1.
     */
    private int mMaxLogs = 5;
    private int mUpdateServiceLogCountFactor = 3;
    /**
     * Limit in characters, not bytes: it is compared against summed String lengths, and UTF-8
     * output can be larger.
     */
    private int mMaxLogSize = AppVersion.LOG_FILES_MAX_FILE_SIZE; // default fallback value

    private final static String TAG = "Grym/LogFile";

    private static final SimpleDateFormat date_format_ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss (Z)", Locale.ROOT);

    /**
     * Конструктор
     * @param context — контекст, нужен чтобы получить доступ к файловой системе приложения
     */
    FileLogger(Context context) {
        try {
            mMaxLogs         = (int) V4options.longValue(context, "--log-count", AppVersion.LOG_FILES_MAX_COUNT);
            mMaxLogSize      = (int) V4options.longValue(context, "--log-size", mMaxLogSize);
            final String pname = ProcessInfo.getProcessName(context);
            String fname = null;

            if (pname == null || pname.length() == 0) {
                android.util.Log.e(TAG, "Could not get process name, using evil fallback!");
                fname = "unknown_process";
            } else {
                if (ProcessInfo.isUpdateServiceProcessName(pname)) {
                    // The update service process keeps three times as many files, e.g. 5 becomes
                    // 15.
                    mMaxLogs *= mUpdateServiceLogCountFactor;
                }
                // The process name becomes the file name, with ':' replaced, so each process
                // writes its own file.
                fname = pname.replace(':', '-');
            }

            fname = fname + ".txt";
            android.util.Log.i(TAG, "LogFile constructed for: " + fname);
            try {
                String directory = context.getExternalFilesDir(null).getPath() + "/logs/";
                File dirFile = new File(directory);
                // Only a missing directory that cannot be created triggers the internal-storage
                // fallback; an existing one is used as is.
                if (!dirFile.exists() && !dirFile.mkdir()) {
                    android.util.Log.e(TAG, "Failed to create external directory for storing logs: " + directory);
                    // Fallback to internal memory.
                    directory = context.getFilesDir().getPath() + "/";
                    File internalFile = new File(directory);
                    android.util.Log.i(TAG, "Falling back to: " + directory);
                    // The files directory usually exists already, so a failed mkdir here is logged
                    // but does not stop setup.
                    if (!internalFile.mkdir()) {
                        android.util.Log.e(TAG, "Failed to create internal directory for storing logs: " + directory);
                    }
                }
                path_ = directory + fname;
                // look for old logs and shift numbers.
                doLogRotate(true);
            } catch (Throwable t) {
                android.util.Log.e(TAG, "Could not create log directory or do initlial logrotate: " + t);
                // With path_ null every later rotate and write becomes a no-op, so file logging
                // stays off for this instance.
                path_ = null;
                return;
            }

        } catch (Throwable t) {
            android.util.Log.e(TAG, "Failed to create FileLogger: " + t);
        }
    }

    /**
     * Characters written to the current file since the last rotation; reset by every rotation.
     */
    private int count_ = 0;

    /**
     * Shifts logs names by index to new ones.
     * When fullRotate is false this method tries to remove oldest logs.
     * @param fullRotate — признак выполнения полного поворота
     */
    private synchronized void doLogRotate(boolean fullRotate) {
        android.util.Log.i(TAG, "doLogRotate");
        count_ = 0;
        if (path_ == null) {
            android.util.Log.e(TAG, "Log path is not set or logging is disabled, won't rotate logs.");
            return;
        }
        try {
            if (writer_ != null) {
                writer_.close();
                writer_ = null;
            }
            File fw = new File(path_);
            if (!fullRotate || (fw.exists() && fw.length() > 0)) {
                // first remove last index.
                File f = new File(fileName(mMaxLogs - 1));
                try {
                    f.delete();
                } catch (Throwable e) {
                    android.util.Log.d(TAG, "Did not delete: " + f.getPath(), e);
                }
                // Goes from the highest index down so each rename moves into a slot already
                // emptied, e.g. with 5 logs: .3→.4, .2→.3, .1→.2, current→.1.
                for (int i = mMaxLogs - 1; i > 0; --i) {

                    f = new File(fileName(i-1));
                    if (fullRotate) {
                        File f2 = new File(fileName(i));
                        try {
                            f.renameTo(f2);
                        } catch (Throwable e) {
                            android.util.Log.d(TAG, "Exception while renaming: "
                                + f.getPath() + " to " + f2.getPath(), e);
                        }
                    } else {
                        try {
                            // In delete mode index 0 is included, so the current file is deleted
                            // too before a new one is opened.
                            f.delete();
                        } catch (Throwable e) {
                            android.util.Log.d(TAG, "Exception while deleting: "
                                + f.getPath(), e);
                        }

                    }
                }
            }
            // FileOutputStream truncates, which is why the current file had to be moved or deleted
            // above.
            writer_ = new OutputStreamWriter(new FileOutputStream(fw), "UTF-8");
        } catch (Throwable t) {
            // After any failure the writer and path are cleared, so no later call tries again.
            android.util.Log.e(TAG, "Log rotation exception, logs won't be recorded anymore: " + t);
            writer_ = null;
            path_ = null;
            return;
        }
    }

    private static String exceptionToString(Throwable throwable)
    {
        if (throwable == null){
            return "<no exception>";
        }
        StringWriter stack_writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack_writer));
        return stack_writer.toString();
    }
    @Override
    public void d(String tag, String msg, Throwable throwable)
    {
        // The throwable overloads only append the trace text to the message; they share the plain
        // path below.
        d(tag, msg + "\n" + exceptionToString(throwable));
    }

    @Override
    public void deleteOldLogs() {
        doLogRotate(false);
        // Logged after rotation, so this line is the first entry in the new, empty file.
        d(TAG, "Older logs have been removed.");
    }

    @Override
    public void e(String tag, String msg, Throwable throwable)
    {
        e(tag, msg + "\n" + exceptionToString(throwable));
    }

    @Override
    public void flush() {
        try {
            if (writer_ != null) {
                writer_.flush();
            }
        } catch (Throwable e) {
            android.util.Log.e(TAG, "Failed to flush logger: ", e);
        }
    }

    @Override
    public void i(String tag, String msg, Throwable throwable)
    {
        i(tag, msg + "\n" + exceptionToString(throwable));
    }

    @Override
    public void v(String tag, String msg, Throwable throwable)
    {
        v(tag, msg + "\n" + exceptionToString(throwable));
    }

    @Override
    public void w(String tag, String msg, Throwable throwable)
    {
        w(tag, msg + "\n" + exceptionToString(throwable));
    }

    /**
     * Вывод в логи сообщения d
     * @param tag — имя тега для рубрикации логов
     * @param msg — текст сообщения
     */
    @Override
    public void d(String tag, String msg) {
        writeToFile(LogLevel.D, tag, msg);
    }

    /**
     * Вывод в логи сообщения e
     * @param tag — имя тега для рубрикации логов
     * @param msg — текст сообщения
     */
    @Override
    public void e(String tag, String msg) {
        writeToFile(LogLevel.E, tag, msg);
    }

    /**
     * Вывод в логи сообщения i
     * @param tag — имя тега для рубрикации логов
     * @param msg — текст сообщения
     */
    @Override
    public void i(String tag, String msg) {
        writeToFile(LogLevel.I, tag, msg);
    }

    /**
     * Вывод в логи сообщения v
     * @param tag — имя тега для рубрикации логов
     * @param msg — текст сообщения
     */
    @Override
    public void v(String tag, String msg) {
        writeToFile(LogLevel.V, tag, msg);
    }

    /**
     * Вывод в логи сообщения w
     * @param tag — имя тега для рубрикации логов
     * @param msg — текст сообщения
     */
    @Override
    public void w(String tag, String msg) {
        writeToFile(LogLevel.W, tag, msg);
    }
    @Override
    public void w(String tag, Throwable throwable)
    {
        w(tag, exceptionToString(throwable));
    }

    /**
     * Формирует имя файла лога.
     * @param index — номер лога, если 0 то текущий лог, в противном случае старый с номером index
     * @return имя файла лога
     */
    private String fileName(int index) {
        // Null when logging is off; the rotation code never reaches this with a null path because
        // it returns early.
        if (path_ == null) return null;
        if (index == 0) return path_;
        return path_ + "." + index;
    }

    /**
     * Производит запись в текстовый файл записи логов синхронизированно
     * @param level — уровень записи
     * @param tag — тэг
     * @param msg — текст сообщения записи
     */
    synchronized private void writeToFile(LogLevel level, String tag, String msg) {
        try {
            if (writer_ != null) {
                final String time = date_format_.format(new Date());
                final String str = level.toString() + " " + time + " [" + tag + "] " + msg + "\n";
                // Rotation happens before writing the line that crossed the limit, so that line
                // starts the new file.
                count_ += str.length();
                if (count_ > mMaxLogSize) {

                    doLogRotate(true);
                    // Rotation itself may fail and clear the writer; the line then goes only to
                    // the system log.
                    if (writer_ == null) {
                        android.util.Log.e(TAG, "Log rotation failed, the unwritten log message is: " + str);
                        return;
                    }
                }
                writer_.write(str, 0, str.length());

                // Сразу сбрасывать при записи ошибки
                if (LogLevel.E == level)
                    writer_.flush();
            }
        } catch (Throwable t) {
            android.util.Log.e(TAG, "Log write exception, logs won't be recorded anymore: " + t);
            // Any write error turns file logging off for good, as the rotation failure path does.
            writer_ = null;
            path_ = null;
        }
    }
}
