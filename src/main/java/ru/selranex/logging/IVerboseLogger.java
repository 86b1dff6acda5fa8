/*
 * Verbose-level logging, either as a plain message or with a throwable.
 */
package ru.selranex.logging;

interface IVerboseLogger
{
    void v(String tag, String msg);
    void v(String tag, String msg, Throwable throwable);
}
