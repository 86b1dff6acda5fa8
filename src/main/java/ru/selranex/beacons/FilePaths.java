/*
 * Builds the paths of the check-in marker file and the event file inside one storage directory.
 */
package ru.selranex.beacons;

import android.content.Context;

import ru.selranex.qsdk.V4options;

public class FilePaths {
    private static final String enableMarkerFN = "beaconDetectorEnabled";
    private static final String eventStoreFN = "nearbyLocalStore.txt";
    private static String workingDir;
    private static final String TAG = "Grym/CheckinFiles";

    public static String beaconEventFilePath(Context context) {
        return storageDir(context) + eventStoreFN;
    }

    public static String checkinEnableMarkerPath(Context context) {
        return storageDir(context) + enableMarkerFN;
    }

    private static String storageDir(Context context) {
        // The directory is chosen once and cached for the process: the --insecure option selects
        // the app's external files under userdata, otherwise internal files are used, and later
        // option changes are ignored. The trailing slash lets callers append file names.
        if (workingDir == null) {
            workingDir = V4options.contains(context, "--insecure") ?
                    context.getExternalFilesDir(null).getPath() + "/userdata/" :
                    context.getFilesDir().getPath() + "/";
        }

        return workingDir;
    }
}
