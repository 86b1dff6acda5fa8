/* Stand-in for OK Tracer (ru.ok.tracer, not served by any registry here): only the members this app calls. Nothing is uploaded. */
package ru.ok.tracer.crash.report;

/**
 * Crash log and non-fatal reports. With no server to send to, both keep nothing: the app already
 * writes the same lines and throwables to its own log before handing them here.
 */
public final class TracerCrashReport {
    private TracerCrashReport() {
    }

    /** Would add a line to the log attached to the next crash report; kept nowhere here. */
    public static void log(String message) {
    }

    /** Would send a non-fatal report of the throwable; sent nowhere here. */
    public static void report(Throwable throwable) {
    }
}
