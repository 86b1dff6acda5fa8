/* Stand-in for Qt for Android's Java bindings (Qt's QtNativeLibrariesDir): only the members this app calls. */
package org.qtproject.qt5.android;

import android.content.Context;

public class QtNativeLibrariesDir {
    /** The folder that holds the app's native libraries. */
    public static String nativeLibrariesDir(Context context) {
        return context.getApplicationInfo().nativeLibraryDir + "/";
    }
}
