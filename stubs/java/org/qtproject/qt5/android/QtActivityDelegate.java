/* Stand-in for Qt for Android's Java bindings (Qt's QtActivityDelegate): only the members this app uses. */
package org.qtproject.qt5.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;

/**
 * The activity's link to the core: QtActivityLoader fills the activity and the start parameters,
 * then calls onCreate, which subclasses replace to build the layout and start the core.
 */
public class QtActivityDelegate {
    protected Activity m_activity;
    protected QtLayout m_layout;
    protected QtEditText m_editText;
    protected HashMap<Integer, QtSurface> m_surfaces;
    protected HashMap<Integer, View> m_nativeViews;
    protected InputMethodManager m_imm;
    protected String m_applicationParameters = "";
    protected String m_environmentVariables = "";
    protected String m_mainLib;
    protected boolean m_quitApp = true;
    protected boolean m_started;
    protected boolean m_keyboardIsVisible;
    protected int m_nativeOrientation;
    protected int m_currentRotation;

    public void setup(Activity activity, String mainLib, String applicationParameters, String environmentVariables) {
        m_activity = activity;
        m_mainLib = mainLib;
        m_applicationParameters = applicationParameters;
        m_environmentVariables = environmentVariables;
    }

    /**
     * Does nothing here; Qt's delegate shows or hides the action bar.
     */
    protected void setActionBarVisibility(boolean visible) {
    }

    /** Builds the layout; the core is started by the layout once it has a size. */
    public void onCreate(Bundle savedInstanceState) {
        m_layout = new QtLayout(m_activity, savedInstanceState == null ? new Runnable() {
            @Override
            public void run() {
                try {
                    QtNative.startApplication(m_applicationParameters, m_environmentVariables, m_mainLib);
                    m_started = true;
                } catch (Exception e) {
                    m_activity.finish();
                }
            }
        } : null);
        m_activity.setContentView(m_layout);
    }
}
