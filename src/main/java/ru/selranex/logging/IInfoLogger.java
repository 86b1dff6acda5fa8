/*
 * Info-level logging, either as a plain message or with a throwable.
 */
package ru.selranex.logging;

interface IInfoLogger
{
    void i(String tag, String msg);
    void i(String tag, String msg, Throwable throwable);
}
