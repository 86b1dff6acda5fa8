package ru.selranex.qsdk;

import android.os.Build;
import android.os.Trace;

/**
 * Named sections in the system trace (android.os.Trace); sections nest and each beginSection
 * needs its endSection on the same thread.
 */
public final class GrymTrace {
    // android.os.Trace limits section names to 127 characters.
    private static final int MAX_SECTION_NAME_LENGTH = 127;

    private GrymTrace() {
        // private-constructor to prevent instantiation
    }

    public static void beginSection(String sectionName) {
        // android.os.Trace exists only from API 18. Below it both calls do nothing, so begin and
        // end stay paired.
        if (Build.VERSION.SDK_INT < 18)
            return;
        // Trace.beginSection throws on longer names, so they are cut instead. A null name throws
        // here.
        if (sectionName.length() > MAX_SECTION_NAME_LENGTH)
            sectionName = sectionName.substring(0, MAX_SECTION_NAME_LENGTH);
        Trace.beginSection(sectionName);
    }

    public static void endSection() {
        if (Build.VERSION.SDK_INT < 18)
            return;
        Trace.endSection();
    }
}
