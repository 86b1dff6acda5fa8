/*
 * Availability check that ignores both arguments and returns false after briefly taking and
 * releasing the class lock.
 */
package ru.selranex.hms;

import android.content.Context;

public class HmsAvailability {
    private static final String TAG = "Grym/HmsAvail";

    public static boolean isAvailable(Context context, boolean checkAppServices) {
        synchronized (HmsAvailability.class) {}
        return false;
    }
}
