/* Stand-in for OK Tracer (ru.ok.tracer, not served by any registry here): only the members this app calls. Nothing is uploaded. */
package ru.ok.tracer.disk.usage;

import android.app.Application;

/**
 * Disk-usage check. Its only job in the real library is to report directory sizes to the tracer
 * server; with no server here, a run measures and sends nothing.
 */
public final class DiskUsage {
    public static final DiskUsage INSTANCE = new DiskUsage();

    private DiskUsage() {
    }

    /** Would run the check now and upload its report; does nothing here. */
    public void runNow(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("application is null");
        }
    }
}
