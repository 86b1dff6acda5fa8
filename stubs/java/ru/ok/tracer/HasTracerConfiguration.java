/* Stand-in for OK Tracer (ru.ok.tracer, not served by any registry here): only the members this app calls. Nothing is uploaded. */
package ru.ok.tracer;

import java.util.List;

/**
 * Implemented by the application to hand its tracer configurations over.
 */
public interface HasTracerConfiguration {
    List<TracerConfiguration> getTracerConfiguration();
}
