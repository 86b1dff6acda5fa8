/* Stand-in for Qt for Android's Java bindings (Qt's QtNative): only the members this app calls. */
package org.qtproject.qt5.android;

import android.app.Activity;

import v4android.NativeJournal;

/**
 * Holds the current activity and its delegate, starts the core library, and passes the
 * orientation, keyboard and application-state calls on to the core (recorded in NativeJournal,
 * as the native core stand-in records its calls).
 */
public class QtNative {
    private static Activity m_activity;
    private static QtActivityDelegate m_activityDelegate;
    private static int m_applicationState = -1;

    public static synchronized void setActivity(Activity activity, QtActivityDelegate delegate) {
        m_activity = activity;
        m_activityDelegate = delegate;
    }

    public static synchronized Activity activity() {
        return m_activity;
    }

    public static synchronized QtActivityDelegate activityDelegate() {
        return m_activityDelegate;
    }

    /** Loads the core library (once per process) and hands it the start parameters. */
    public static synchronized void startApplication(String params, String environment, String mainLib) throws Exception {
        if (mainLib == null || mainLib.isEmpty())
            throw new Exception("Application library name is empty");
        System.loadLibrary(mainLib);
        NativeJournal.record("QtNative.startApplication(" + params + ", " + environment + ", " + mainLib + ")");
    }

    public static void handleOrientationChanged(int rotation, int nativeOrientation) {
        NativeJournal.record("QtNative.handleOrientationChanged(" + rotation + ", " + nativeOrientation + ")");
    }

    public static void keyboardGeometryChanged(int x, int y, int width, int height) {
        NativeJournal.record("QtNative.keyboardGeometryChanged(" + x + ", " + y + ", " + width + ", " + height + ")");
    }

    public static synchronized void setApplicationState(int state) {
        if (state == m_applicationState)
            return;
        m_applicationState = state;
        NativeJournal.record("QtNative.setApplicationState(" + state + ")");
    }
}
