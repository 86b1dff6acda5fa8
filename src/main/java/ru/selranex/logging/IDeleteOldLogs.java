/*
 * Implemented by loggers that can remove their older stored logs.
 */
package ru.selranex.logging;

interface IDeleteOldLogs {
    void deleteOldLogs();
}
