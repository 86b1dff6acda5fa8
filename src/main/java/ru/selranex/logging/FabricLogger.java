/*
 * Sends every log call to FabricProvider as a line shaped level/tag message, such as "W/Net slow".
 * Errors go through logError and every other level goes through log. Each variant that takes a
 * throwable appends a newline and the stack trace text, or "<no exception>" for null, and then
 * hands the throwable to logException. No state is kept between calls.
 */
package ru.selranex.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

import ru.selranex.statistic.FabricProvider;

class FabricLogger
    implements IVerboseLogger, IDebugLogger, IInfoLogger, IWarningLogger, IErrorLogger
{
    /**
     * Captures printStackTrace output, causes included, into one string for the text line.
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
        FabricProvider.log(LogLevel.D.toString() + "/" + tag + " " + msg);
    }

    @Override
    public void e(String tag, String msg)
    {
        FabricProvider.logError(LogLevel.E.toString() + "/" + tag + " " + msg);
    }

    @Override
    public void i(String tag, String msg)
    {
        FabricProvider.log(LogLevel.I.toString() + "/" + tag + " " + msg);
    }

    @Override
    public void v(String tag, String msg)
    {
        FabricProvider.log(LogLevel.V.toString() + "/" + tag + " " + msg);
    }

    @Override
    public void w(String tag, String msg)
    {
        FabricProvider.log(LogLevel.W.toString() + "/" + tag + " " + msg);

        FabricProvider.log("[" + tag + "] " + msg);
    }

    @Override
    public void d(String tag, String msg, Throwable throwable) {
        FabricProvider.log(LogLevel.D.toString() + "/" + tag + " " + msg + "\n" + exeptionToString(throwable));
        // The exception is recorded separately from the text line, so it appears both as log text
        // and as its own exception entry.
        FabricProvider.logException(throwable);
    }

    @Override
    public void e(String tag, String msg, Throwable throwable) {
        FabricProvider.logError(LogLevel.E.toString() + "/" + tag + " " + msg + "\n" + exeptionToString(throwable));
        FabricProvider.logException(throwable);
    }

    @Override
    public void i(String tag, String msg, Throwable throwable){
        FabricProvider.log(LogLevel.I.toString() + "/" + tag + " " + msg + "\n" + exeptionToString(throwable));
        FabricProvider.logException(throwable);
    }

    @Override
    public void v(String tag, String msg, Throwable throwable){
        FabricProvider.log(LogLevel.V.toString() + "/" + tag + " " + msg + "\n" + exeptionToString(throwable));
        FabricProvider.logException(throwable);
    }

    @Override
    public void w(String tag, String msg, Throwable throwable){
        FabricProvider.log(LogLevel.W.toString() + "/" + tag + " " + msg + "\n" + exeptionToString(throwable));
        FabricProvider.logException(throwable);
    }

    @Override
    public void w(String tag, Throwable throwable)
    {
        // This variant has no message text: the line is the level and tag followed directly by the
        // stack trace.
        FabricProvider.log(LogLevel.W.toString() + "/" + tag + "\n" + exeptionToString(throwable));
        FabricProvider.logException(throwable);
    }
}
