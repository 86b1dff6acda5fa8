/*
 * Implemented by loggers that can force out output written so far.
 */
package ru.selranex.logging;

interface IFlush {
    void flush();
}
