/* Stand-in for OK Tracer (ru.ok.tracer, not served by any registry here): only the members this app calls. Nothing is uploaded. */
package ru.ok.tracer.manifest;

/**
 * Build metadata of the application, supplied by the application.
 */
public interface TracerManifest {
    String appToken();

    String applicationId();

    String buildUuid();

    String environment();

    boolean isDisabled();

    String namespace();

    String versionName();

    long longVersionCode();
}
