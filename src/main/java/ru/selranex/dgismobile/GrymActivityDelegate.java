/*
 * Replaces the Qt activity delegate's setup in onCreate. It builds the Qt layout, edit text and
 * view maps, sets the layout as the activity content, and derives the device's natural orientation
 * from the current configuration and rotation. A pre-draw listener reports soft keyboard geometry
 * to Qt while the keyboard is visible. The Qt application is started only on a fresh launch, not
 * when the activity is restored from saved state. Any request to show an action bar raises an
 * AssertionError.
 */
package ru.selranex.dgismobile;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;

import org.qtproject.qt5.android.QtActivityDelegate;
import org.qtproject.qt5.android.QtEditText;
import org.qtproject.qt5.android.QtLayout;
import org.qtproject.qt5.android.QtNative;
import org.qtproject.qt5.android.QtNativeLibrariesDir;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.GrymTrace;

public class GrymActivityDelegate extends QtActivityDelegate {
    private boolean mSurfaceDestructionEnabled = true;

    public static final String TAG = "Grym/ActivityDelegate";

    // Exposes the Qt layout's addView to other classes
    public void addView(View view, int index, ViewGroup.LayoutParams params) {
        // m_layout is assigned in onCreate, so this must not be called before onCreate has run.
        m_layout.addView(view, index, params);
    }

    @Override protected void setActionBarVisibility(boolean visible) {
        if (visible) {
            // Hiding the action bar is a no-op, and showing it is treated as a programming error.
            throw new AssertionError("ActionBar should not be visible");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        GrymTrace.beginSection("GrymActivityDelegate.onCreate");
        m_quitApp = true;

        // The Qt application is started by the layout only on a fresh start
        final Runnable startApp = savedInstanceState == null ? new Runnable() {
            @Override
            public void run() {
                try {
                    GrymTrace.beginSection("startApplicationRunnable");
                    QtNativeLibrariesDir.nativeLibrariesDir(m_activity);
                    QtNative.startApplication(m_applicationParameters, m_environmentVariables, m_mainLib);
                    // m_started is set only after startApplication returns. On any failure the
                    // activity is finished instead.
                    m_started = true;
                } catch (Throwable t) {
                    Log.e(TAG, "startApplication exception: ", t);
                    m_activity.finish();
                } finally {
                    GrymTrace.endSection();
                }
            }
        } : null;

        QtLayout layout = new QtLayout(m_activity, startApp);
        m_layout = layout;
        m_editText = new QtEditText(m_activity, this);
        m_surfaces = new HashMap<>();
        m_nativeViews = new HashMap<Integer, View>();
        m_imm = (InputMethodManager)m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        m_activity.registerForContextMenu(m_layout);
        m_activity.setContentView(m_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        int orientation = m_activity.getResources().getConfiguration().orientation;
        int rotation = m_activity.getWindowManager().getDefaultDisplay().getRotation();

        boolean rotatedOrientation = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
        boolean naturalOrientation = (orientation == Configuration.ORIENTATION_LANDSCAPE);

        // This is an XOR of the two flags. For example, a landscape configuration at rotation 0
        // gives natural landscape, as does portrait at rotation 90, while landscape at rotation 90
        // gives natural portrait.
        if ((naturalOrientation && !rotatedOrientation) || (!naturalOrientation && rotatedOrientation)) {
            m_nativeOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            m_nativeOrientation = Configuration.ORIENTATION_PORTRAIT;
        }

        // Qt is told the rotation before m_currentRotation records it.
        QtNative.handleOrientationChanged(rotation, m_nativeOrientation);
        m_currentRotation = rotation;

        m_layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                // Returning true never blocks drawing; the measurement below runs only while the
                // keyboard is visible.
                if (!m_keyboardIsVisible)
                    return true;

                // Get top level decor view visible bounds, this will let us know how big the
                // keyboard is
                final Rect visibleBounds = new Rect();
                m_activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleBounds);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                m_activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int screenHeight = displayMetrics.heightPixels;

                // The keyboard is taken to fill everything below the visible frame. For example,
                // with a screen height of 2000 and a visible bottom of 1200, the keyboard height
                // is 800.
                int softInputHeight = screenHeight - visibleBounds.bottom;

                int[] layoutLocation = new int[2];
                m_layout.getLocationOnScreen(layoutLocation);

                // The keyboard top is given relative to the layout, so a layout placed at screen y
                // 100 with a visible bottom of 1200 reports 1100.
                QtNative.keyboardGeometryChanged(layoutLocation[0], visibleBounds.bottom - layoutLocation[1], visibleBounds.width(), softInputHeight);

                return true;
            }
        });

        // This closes the trace section opened at the start of onCreate.
        GrymTrace.endSection();
    }
}
