/* Stand-in for OK Tracer (ru.ok.tracer, not served by any registry here): only the members this app calls. Nothing is uploaded. */
package ru.ok.tracer.utils;

/**
 * Receives the tracer's own log lines; priorities are android.util.Log levels.
 */
public interface TracerLoggerDelegate {
    int getMinLogPriority();

    void println(int priority, String message, Throwable throwable);
}
