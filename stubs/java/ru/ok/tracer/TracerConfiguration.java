/* Stand-in for OK Tracer (ru.ok.tracer, not served by any registry here): only the members this app calls. Nothing is uploaded. */
package ru.ok.tracer;

/**
 * Common type of the tracer feature configurations.
 */
public interface TracerConfiguration {
}
