/* Stand-in for OK Tracer (ru.ok.tracer, not served by any registry here): only the members this app calls. Nothing is uploaded. */
package ru.ok.tracer.startup;

import android.app.Application;

/**
 * Explicit start of the tracer in a process where it does not start by itself. With nothing to
 * collect or upload, it only remembers that it was started.
 */
public final class TracerStartup {
    private static volatile boolean sStarted = false;

    private TracerStartup() {
    }

    public static void init(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("application is null");
        }
        sStarted = true;
    }
}
