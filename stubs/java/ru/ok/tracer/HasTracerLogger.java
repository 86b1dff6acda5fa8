/* Stand-in for OK Tracer (ru.ok.tracer, not served by any registry here): only the members this app calls. Nothing is uploaded. */
package ru.ok.tracer;

import ru.ok.tracer.utils.TracerLoggerDelegate;

/**
 * Implemented by the application to receive the tracer's own log lines.
 */
public interface HasTracerLogger {
    TracerLoggerDelegate getTracerLoggerDelegate();
}
