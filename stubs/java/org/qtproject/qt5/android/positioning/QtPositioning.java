/* Stand-in for Qt for Android's positioning bindings (Qt's QtPositioning): only the members this app calls. */
package org.qtproject.qt5.android.positioning;

import android.content.Context;

/** Gives the core's positioning plug-in the context it reads locations through. */
public class QtPositioning {
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }
}
