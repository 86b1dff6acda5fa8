/*
 * Debug-level logging, either as a plain message or with a throwable.
 */
package ru.selranex.logging;

interface IDebugLogger
{
    void d(String tag, String msg);
    void d(String tag, String msg, Throwable throwable);
}
