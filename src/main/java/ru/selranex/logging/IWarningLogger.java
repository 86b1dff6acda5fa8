/*
 * Warning-level logging that also accepts a throwable with no message text.
 */
package ru.selranex.logging;

interface IWarningLogger
{
    void w(String tag, String msg);
    void w(String tag, String msg, Throwable throwable);

    void w(String tag, Throwable throwable);
}
