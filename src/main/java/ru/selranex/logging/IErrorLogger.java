/*
 * Error-level logging, either as a plain message or with a throwable.
 */
package ru.selranex.logging;

interface IErrorLogger
{
    void e(String tag, String msg);
    void e(String tag, String msg, Throwable throwable);
}
