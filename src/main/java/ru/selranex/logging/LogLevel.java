/*
 * Level names used as the one-letter prefix of each log line.
 */
package ru.selranex.logging;

enum LogLevel
{
    V,
    D,
    I,
    W,
    E
}
