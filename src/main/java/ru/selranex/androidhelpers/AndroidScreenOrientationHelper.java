package ru.selranex.androidhelpers;

import android.app.Activity;

/**
 * Locks the screen orientation of activities for a while and restores what was there before.
 */
public final class AndroidScreenOrientationHelper {
    private static final String TAG = "Grym/ScreenOrientation";

    private AndroidScreenOrientationHelper() {
        // private-constructor to prevent instantiation
    }

    /**
     * What a lock replaced: the orientation requested before it and the one it set.
     */
    public static final class LockerOrientationInfo {
        public final int previousOrientation;
        public final int lockedOrientation;

        LockerOrientationInfo(int previousOrientation, int lockedOrientation) {
            this.previousOrientation = previousOrientation;
            this.lockedOrientation = lockedOrientation;
        }
    }

    public static int getRequestedOrientation(Activity activity) {
        return activity.getRequestedOrientation();
    }

    /**
     * Requests the orientation for each activity; the previous orientation is taken from the first.
     */
    public static LockerOrientationInfo lockOrientation(int orientation, Activity... activities) {
        // Returns null when there is no first activity to read the previous orientation from;
        // later null entries are skipped.
        if (activities == null || activities.length == 0 || activities[0] == null)
            return null;
        // Only the first activity's previous orientation is kept, so all the others are restored
        // to it too.
        LockerOrientationInfo info = new LockerOrientationInfo(activities[0].getRequestedOrientation(), orientation);
        for (Activity activity : activities) {
            if (activity != null)
                activity.setRequestedOrientation(orientation);
        }
        Log.i(TAG, "Orientation locked to " + orientation + " (was " + info.previousOrientation + ")");
        return info;
    }

    /**
     * Restores the orientation requested before the lock, unless another one was requested since.
     */
    public static void releaseLocker(LockerOrientationInfo info, Activity... activities) {
        // A null info, as a failed lock returns, makes release do nothing.
        if (info == null || activities == null)
            return;
        for (Activity activity : activities) {
            // Skips activities whose orientation changed after the lock, so a newer request is not
            // undone.
            if (activity != null && activity.getRequestedOrientation() == info.lockedOrientation)
                activity.setRequestedOrientation(info.previousOrientation);
        }
        Log.i(TAG, "Orientation lock released, restored " + info.previousOrientation);
    }
}
