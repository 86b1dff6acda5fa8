/*
 * Forwards every log call to the Tracer crash-report log as one line shaped level/tag message; for
 * example, d("Net", "timeout") records "D/Net timeout". The three-argument variants append a
 * newline and the throwable's full stack trace text. When that throwable is non-null, they also
 * submit it as a separate report. The class holds no fields, so each call only builds a string and
 * hands it to the static Tracer API.
 */
package ru.selranex.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

import ru.ok.tracer.crash.report.TracerCrashReport;

class AppTracerLogger
    implements IVerboseLogger, IDebugLogger, IInfoLogger, IWarningLogger, IErrorLogger
{
    /**
     * Renders the whole stack trace into one string, including causes printed by printStackTrace.
     * A null throwable becomes the placeholder "<no exception>", so the log line is still written.
     */
    private static String exeptionToString(Throwable throwable)
    {
        if (throwable == null){
            return "<no exception>";
        }
        StringWriter stack_writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack_writer));
        return stack_writer.toString();
    }

    @Override
    public void d(String tag, String msg)
    {
        TracerCrashReport.log(LogLevel.D.toString() + "/" + tag + " " + msg);
    }

    @Override
    public void e(String tag, String msg)
    {
        TracerCrashReport.log(LogLevel.E.toString() + "/" + tag + " " + msg);
    }

    @Override
    public void i(String tag, String msg)
    {
        TracerCrashReport.log(LogLevel.I.toString() + "/" + tag + " " + msg);
    }

    @Override
    public void v(String tag, String msg)
    {
        TracerCrashReport.log(LogLevel.V.toString() + "/" + tag + " " + msg);
    }

    @Override
    public void w(String tag, String msg)
    {
        TracerCrashReport.log(LogLevel.W.toString() + "/" + tag + " " + msg);
    }

    @Override
    public void d(String tag, String msg, Throwable throwable) {
        TracerCrashReport.log(LogLevel.D.toString() + "/" + tag + " " + msg + "\n" + exeptionToString(throwable));
        // The null check stops a message-only call from producing an empty report; the same guard
        // follows each throwable variant.
        if(throwable != null) TracerCrashReport.report(throwable);
    }

    @Override
    public void e(String tag, String msg, Throwable throwable) {
        TracerCrashReport.log(LogLevel.E.toString() + "/" + tag + " " + msg + "\n" + exeptionToString(throwable));
        if(throwable != null) TracerCrashReport.report(throwable);
    }

    @Override
    public void i(String tag, String msg, Throwable throwable){
        TracerCrashReport.log(LogLevel.I.toString() + "/" + tag + " " + msg + "\n" + exeptionToString(throwable));
        if(throwable != null) TracerCrashReport.report(throwable);
    }

    @Override
    public void v(String tag, String msg, Throwable throwable){
        TracerCrashReport.log(LogLevel.V.toString() + "/" + tag + " " + msg + "\n" + exeptionToString(throwable));
        if(throwable != null) TracerCrashReport.report(throwable);
    }

    @Override
    public void w(String tag, String msg, Throwable throwable){
        TracerCrashReport.log(LogLevel.W.toString() + "/" + tag + " " + msg + "\n" + exeptionToString(throwable));
        if(throwable != null) TracerCrashReport.report(throwable);
    }

    @Override
    public void w(String tag, Throwable throwable)
    {
        // Unlike the other variants, only the level and tag are logged here, and the stack trace
        // reaches Tracer only through report.
        TracerCrashReport.log(LogLevel.W.toString() + "/" + tag);
        if(throwable != null) TracerCrashReport.report(throwable);
    }
}
