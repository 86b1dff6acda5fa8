/* Stand-in for Qt for Android's Java bindings (Qt's QtActivityLoader): only the members this app uses. */
package org.qtproject.qt5.android.bindings;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.qtproject.qt5.android.QtActivityDelegate;
import org.qtproject.qt5.android.QtNative;

/**
 * Reads the core library's name from the activity's meta-data "android.app.lib_name" and loads it,
 * makes the activity's delegate (createDelegate, which subclasses replace), registers both with QtNative
 * and lets the delegate build the activity.
 */
public class QtActivityLoader {
    protected final QtActivity m_activity;

    public QtActivityLoader(QtActivity activity) {
        m_activity = activity;
    }

    protected QtActivityDelegate createDelegate() {
        return new QtActivityDelegate();
    }

    public void onCreate(Bundle savedInstanceState) {
        String mainLib;
        try {
            ActivityInfo info = m_activity.getPackageManager().getActivityInfo(m_activity.getComponentName(), PackageManager.GET_META_DATA);
            mainLib = info.metaData != null ? info.metaData.getString("android.app.lib_name") : null;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        if (mainLib != null)
            System.loadLibrary(mainLib);
        QtActivityDelegate delegate = createDelegate();
        // Arguments and environment are always empty here; Qt's loader reads them from meta-data.
        delegate.setup(m_activity, mainLib, "", "");
        QtNative.setActivity(m_activity, delegate);
        delegate.onCreate(savedInstanceState);
    }
}
